/*
 * Lists saved recordings newest first and lets the user delete or play each one. Tapping a row
 * opens a dialog. Deleting removes the database row, removes the audio file when permissions
 * allow, and reloads the list. Playing starts PlayRekaman with the row's list position, which
 * PlayRekaman uses as an index into the same newest-first list. The layout's banner ad is loaded
 * on create and follows the fragment's pause, resume and destroy.
 */
package com.selbetra.karaokeminangofflinedev2;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selbetra.karaokeminangofflinedev2.adapter.AdapterRekaman;
import com.selbetra.karaokeminangofflinedev2.model.Rekaman;

import java.io.File;
import java.util.List;

public class RekamanGueFragment extends Fragment {
	List<Rekaman> rekamanList;
	DatabaseHelper databaseHelper;
	ListView listViewrekaman;
	/**
	 * Tags the permission request so onRequestPermissionsResult can recognize its answer.
	 */
	public final static int RequestPermissionCode = 1;
	Preferences preferences;
    private AdView adView;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.karaoke_fragment, container, false);

		databaseHelper = new DatabaseHelper(getActivity());
		preferences = new Preferences(getActivity());
		listViewrekaman = view.findViewById(R.id.list);

		listRekaman();

        adView = view.findViewById(R.id.adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		return view;
	}

	/**
	 * Each call rereads the table and installs a new adapter and click listener, so calling it
	 * again after a delete refreshes the rows.
	 */
	private void listRekaman() {
		databaseHelper.open();
		rekamanList = databaseHelper.getRekamanList();
		databaseHelper.closeDB();
		listViewrekaman.setAdapter(new AdapterRekaman(getActivity(),
				R.layout.custom_list_rekaman, rekamanList));
		listViewrekaman.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long rowId) {

				// Not cancelable, so the user must choose one of the two buttons: the positive
				// button deletes and the negative one plays.
				new AlertDialog.Builder(getActivity())
						.setTitle("Opsi")
						.setCancelable(false)
						.setPositiveButton("Hapus Rekaman",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										databaseHelper.open();
										databaseHelper
												.deleteRekaman(rekamanList
														.get(position).getId());
										// The list is not reloaded until listRekaman runs, so
										// position still points at the deleted item for the file
										// path and the message.
										hapusrec(rekamanList.get(position).getPathRekaman());
										databaseHelper.closeDB();
										Toast.makeText(
												getActivity(),
												"Rekaman "
														+ rekamanList.get(position).getLagu() + " - " + rekamanList.get(position).getBand() + " Dihapus",
												Toast.LENGTH_LONG).show();
										listRekaman();
									}
								})

						.setNegativeButton("Putar Rekaman",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The list position is passed on; PlayRekaman reloads the
										// same newest-first order and indexes it with this value.
										play(position);
									}

								}).show();
			}
		});

	}
	@SuppressLint("ResourceType") private void pilihopsi(final int position){
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle("Pilih Opsi");
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.alert_pilihan_rekaman);
		ListView mylist = dialog.findViewById(R.id.list);
		final String[] opsi = {"Putar Rekaman",
				"Hapus Rekaman",};
		mylist.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, opsi));
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id, long rowId) {

				// The clicked option index arrives as id and is reused both for play and as an
				// index into rekamanList.
				if (id==0) {
					play(id);
				}
				else {
					// A record whose id string is "0" takes the clear-all branch, which empties
					// the table and opens HomeAplikasi instead of refreshing the list.
					if (!rekamanList.get(id).getId().equals("0")) {
						databaseHelper.open();
						databaseHelper
								.deleteRekaman(rekamanList
										.get(id).getId());
						hapusrec(rekamanList.get(id).getPathRekaman());
						databaseHelper.closeDB();
						Toast.makeText(
								getActivity(),
								"Rekaman "
										+ rekamanList.get(id).getLagu() + " - " + rekamanList.get(id).getBand() + " Dihapus",
								Toast.LENGTH_LONG).show();
						listRekaman();
					}
					else {
						databaseHelper.open();
						databaseHelper.hapussemua();
						databaseHelper.closeDB();
						Intent intent = new Intent(getActivity(), HomeAplikasi.class);
						startActivity(intent);
					}

				}

				// The dialog is closed after either branch.
				dialog.cancel();

			}
		});
		dialog.show();

	}

	public void play(int position) {
		Intent intent = new Intent(getActivity(), PlayRekaman.class);
		intent.putExtra("id", position);
		startActivity(intent);
	}
	/**
	 * The file is removed only when both permissions are granted; otherwise the permissions are
	 * requested and the file stays. A path with no file is skipped.
	 */
	private void hapusrec(String path) {
		if (checkPermission()) {
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}
		else {
			requestPermission();
		}

	}

	private void requestPermission() {
		// Requested through the fragment, so the answer comes to this fragment's
		// onRequestPermissionsResult.
		requestPermissions(new String[]
				{
						WRITE_EXTERNAL_STORAGE,
						RECORD_AUDIO
				}, RequestPermissionCode);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RequestPermissionCode:

				// Index 0 holds the storage result and index 1 the audio result, matching the
				// order in requestPermission().
				if (grantResults.length > 0) {
					boolean StoragePermission = grantResults[0] ==

							PackageManager.PERMISSION_GRANTED;
					boolean RecordPermission = grantResults[1] ==

							PackageManager.PERMISSION_GRANTED;

					// Both permissions must be granted for the success message.
					if (StoragePermission && RecordPermission) {
						Toast.makeText(getActivity(), "Permission Granted",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),"PermissionDenied",Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	public boolean checkPermission() {
		// Checks the same two permissions that requestPermission asks for; both must be granted
		// for the result to be true.
		int result = ContextCompat.checkSelfPermission(getActivity(),
				WRITE_EXTERNAL_STORAGE);
		int result1 = ContextCompat.checkSelfPermission(getActivity(),
				RECORD_AUDIO);
		return result == PackageManager.PERMISSION_GRANTED &&
				result1 == PackageManager.PERMISSION_GRANTED;
	}

    @Override
    public void onPause() {
        // Null-checked because the ad view is assigned only in onCreateView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
