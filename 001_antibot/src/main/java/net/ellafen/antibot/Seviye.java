package net.ellafen.antibot;

import java.util.Locale;

/**
 * Koruma seviyesi: giris sinirlari, saldiri esigi ve guven suresi.
 */
public enum Seviye {
    /**
     * Columns follow the constructor: per-IP limit, overall limit, attack threshold, trust
     * minutes. NORMAL means 2 per IP, 8 overall, attack mode at 5, 5 minutes.
     */
    DUSUK (3, 15, 10, 3, "düşük", "low"),
    NORMAL(2,  8,  5, 5, "normal", "normal"),
    SIKI  (1,  4,  3, 10, "sıkı", "strict");

    /** Bir IP icin izin verilen giris siniri. */
    public final int ipSinir;
    /** Toplamda izin verilen giris siniri. */
    public final int genelSinir;
    /** Saldiri modunu acan yeni giris esigi. */
    public final int saldiriEsik;
    /** Guven suresi (dakika). */
    public final int guvenDakika;
    public final String tr;
    public final String en;

    Seviye(int ipSinir, int genelSinir, int saldiriEsik, int guvenDakika, String tr, String en) {
        this.ipSinir = ipSinir;
        this.genelSinir = genelSinir;
        this.saldiriEsik = saldiriEsik;
        this.guvenDakika = guvenDakika;
        this.tr = tr;
        this.en = en;
    }

    public String ad(boolean turkce) {
        return turkce ? tr : en;
    }

    /** Turkce karakter ve tr/en isim farki olmadan esleme. */
    public static Seviye bul(String metin) {
        if (metin == null) return null;
        // Turkish lowercasing maps 'I' to dotless 'ı', so "SIKI" becomes "sıkı", then "siki" after
        // folding. ç, ğ and ö are not folded.
        String k = metin.toLowerCase(Locale.forLanguageTag("tr"))
                .replace('ı', 'i').replace('ş', 's').replace('ü', 'u');
        return switch (k) {
            case "dusuk", "low" -> DUSUK;
            case "normal"       -> NORMAL;
            case "siki", "strict" -> SIKI;
            default -> {
                for (Seviye s : values()) if (s.name().equalsIgnoreCase(metin)) yield s;
                yield null;
            }
        };
    }
}
