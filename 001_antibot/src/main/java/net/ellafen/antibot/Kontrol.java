package net.ellafen.antibot;

/** Tek bir giriş kontrolü. null döndürürse temiz; metin döndürürse engel ve metin atılma sebebidir. */
public interface Kontrol {
    /** Engelleme kayıtlarında sebep olarak bu ad yazılır. */
    String ad();
    /** Bu oyuncu neden atılsın? Atılmayacaksa null. */
    String kontrol(String isim, String ip, long simdi);

    /**
     * This wraps a method reference as a Kontrol, and the name given here is what red records as
     * the block reason.
     */
    static Kontrol of(String ad, Islev f) {
        return new Kontrol() {
            public String ad() { return ad; }
            public String kontrol(String isim, String ip, long simdi) {
                return f.kontrol(isim, ip, simdi);
            }
        };
    }

    @FunctionalInterface
    interface Islev { String kontrol(String isim, String ip, long simdi); }
}
