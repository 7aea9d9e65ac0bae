/*
 * Plain mutable record with one getter and setter per field and no logic of its own; a new
 * instance has every field null until it is set, and callers parse the numeric fields themselves.
 */
package com.selbetra.karaokeminangofflinedev2.model;

/**
 * A saved take as DatabaseHelper stores it; every value is kept as text.
 */
public class Rekaman {
    /**
     * As the tests store and read them, kecepatanVokal holds a signed step count such as -3 or 2,
     * the two volumes hold values like 90, and tanggal holds a yyyy-MM-dd HH:mm:ss stamp.
     */
    String id, band, lagu, pathRekaman, pathMusik, kecepatanVokal, volMusik, volSuara, tanggal;

    /**
     * id is the database row id as text, for example 2 for the second insert.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getLagu() {
        return lagu;
    }

    public void setLagu(String lagu) {
        this.lagu = lagu;
    }

    public String getPathRekaman() {
        return pathRekaman;
    }

    public void setPathRekaman(String pathRekaman) {
        this.pathRekaman = pathRekaman;
    }

    public String getPathMusik() {
        return pathMusik;
    }

    public void setPathMusik(String pathMusik) {
        this.pathMusik = pathMusik;
    }

    public String getKecepatanVokal() {
        return kecepatanVokal;
    }

    public void setKecepatanVokal(String kecepatanVokal) {
        this.kecepatanVokal = kecepatanVokal;
    }

    public String getVolMusik() {
        return volMusik;
    }

    public void setVolMusik(String volMusik) {
        this.volMusik = volMusik;
    }

    public String getVolSuara() {
        return volSuara;
    }

    public void setVolSuara(String volSuara) {
        this.volSuara = volSuara;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }
}
