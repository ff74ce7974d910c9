package net.ellafen.antibot;

import java.util.List;

/**
 * Surum bilgisi ve bu surume ozgu ek kontroller.
 */
public final class Surum {
    public static final String AD = "Hafif";
    private Surum() {}

    /** Bu surumde ek kontrol yok; bos liste doner. */
    static List<Kontrol> ekKontroller(Cekirdek cekirdek) {
        // Immutable empty list; callers cannot add to it.
        return List.of();
    }
}
