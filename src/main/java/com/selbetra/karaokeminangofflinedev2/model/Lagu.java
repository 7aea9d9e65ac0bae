package com.selbetra.karaokeminangofflinedev2.model;

/**
 * One song row of assets/data.csv: id, band, lagu, path (the audio asset) and lirik (a file name
 * under assets/lirik/).
 */
public class Lagu {
    String id, band, lagu, path, lirik;

    public Lagu(String id, String band, String lagu, String path, String lirik) {
        this.id = id;
        this.band = band;
        this.lagu = lagu;
        this.path = path;
        this.lirik = lirik;
    }

    public String getBand() {
        return band;
    }

    public String getLagu() {
        return lagu;
    }

    public String getPath() {
        return path;
    }

    public String getLirik() {
        return lirik;
    }
}
