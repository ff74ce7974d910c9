package net.ellafen.antibot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.VelocityHost;

/** Drives AntiBotVelocity through the stand-in proxy, in the proxy folder that surefire starts in. */
class AntiBotVelocityTest {

    @BeforeEach
    void temizle() throws IOException {
        // Without this file the proxy reports online-mode, which the durum test expects, so a
        // leftover file from the offline test would break it.
        Files.deleteIfExists(Path.of("velocity.toml"));
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> s = Files.walk(Path.of("plugins"))) {
                // Reverse order lists every child before its folder, so each folder is already
                // empty when File.delete reaches it; File.delete returns false instead of
                // throwing, so an entry it cannot remove is skipped.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Runs the proxy with the module's own classes and descriptor on these lines; returns what it printed. */
    static String proxy(String... satirlar) throws Exception {
        PrintStream eski = System.out;
        ByteArrayOutputStream cikti = new ByteArrayOutputStream();
        System.setOut(new PrintStream(cikti, true, StandardCharsets.UTF_8));
        try {
            // The code source location is the module's own class output, so the host loads the
            // very classes under test; the lines are joined with newlines so the host reads them
            // one by one as if typed.
            VelocityHost.run(AntiBotVelocity.class.getProtectionDomain().getCodeSource().getLocation(),
                    new StringReader(String.join("\n", satirlar)));
        } finally {
            System.setOut(eski);
        }
        return cikti.toString(StandardCharsets.UTF_8);
    }

    static void iceriyor(String beklenen, String metin) {
        // The whole output is the failure message, so a missing piece shows every line that was
        // printed.
        assertTrue(metin.contains(beklenen), metin);
    }

    @Test
    void baslarkenAyarDosyasiniYazarVeHazirOldugunuYazar() throws Exception {
        // With online-mode = false here the ready line must say offline-mode, while every test
        // without this file sees online-mode.
        Files.writeString(Path.of("velocity.toml"), "bind = \"0.0.0.0:25577\"\nonline-mode = false\n");
        iceriyor("VoidGuard Hafif hazır. Seviye: normal, sunucu: offline-mode.", proxy("stop"));
        assertTrue(Files.isRegularFile(Path.of("plugins", "voidguard", "antibot.properties")));
    }

    @Test
    void girisEleniyorVeHesapSiniriGirisCikistanSayiliyor() throws Exception {
        String c = proxy("join kötü-ad 10.0.0.1", "join Ahmet 10.0.0.2",
                "antibot guven Ali", "antibot guven Veli", "antibot guven Ece",
                "join Ali 10.0.0.9", "join Veli 10.0.0.9", "join Ece 10.0.0.9", "join Deniz 10.0.0.9",
                "quit Ali", "join Deniz 10.0.0.9");
        iceriyor("kötü-ad kicked: VoidGuard\n\nKullanıcı adınız geçersiz.", c);
        iceriyor("Ahmet joined", c);
        iceriyor("Deniz kicked: VoidGuard\n\nBu IP adresinden çok fazla hesap bağlı.", c);
        // The two lines must be adjacent, so Ali's quit is handled before Deniz's second join.
        iceriyor("Ali left\nDeniz joined", c);
    }

    @Test
    void gizliKomutYutuluyorAtiyorUcuncudeBanliyor() throws Exception {
        // Each use of /mcbq7x2k9 kicks Kaan, who rejoins from a new address; the third use is
        // upper-cased and has an extra word, so the match ignores case and trailing arguments, and
        // the fourth join is refused by name.
        String c = proxy("join Kaan 10.0.0.1", "cmd Kaan /mcbq7x2k9", "join Kaan 10.0.1.1", "cmd Kaan /mcbq7x2k9",
                "join Kaan 10.0.2.1", "cmd Kaan /MCBQ7X2K9 x", "join Kaan 10.0.3.1");
        iceriyor("Kaan kicked: VoidGuard\n\nBot olduğunuzu", c);
        iceriyor("2 kez daha yazarsanız", c);
        iceriyor("1 kez daha yazarsanız", c);
        iceriyor("Kaan kicked: VoidGuard\n\nBu ad, bot olarak tespit edildiği için banlandı.", c);
        // endsWith makes the ban text the very last output, so no join after the ban succeeded.
        assertTrue(c.endsWith("Kaan kicked: VoidGuard\n\nBu ad, bot olarak tespit edildiği için banlandı.\n"
                + "Yanlışlık olduğunu düşünüyorsanız sunucu yetkilileriyle konuşun.\n"), c);
        // No Unknown command anywhere means the typed command was swallowed rather than passed on.
        assertFalse(c.contains("Unknown command"), c);
    }

    @Test
    void yonetimKomutuKonsoldaCalisirOyuncuyaKapali() throws Exception {
        // The console line runs with full rights; the player's attempt to set the level must be
        // rejected and must leave the level unchanged.
        String c = proxy("antibot durum", "join Ahmet 10.0.0.1", "cmd Ahmet /antibot seviye sıkı");
        iceriyor("Seviye: normal | Sunucu: online-mode", c);
        iceriyor("[Ahmet] Unknown command.", c);
        assertFalse(c.contains("Seviye: sıkı"), c);
    }

    @Test
    void sekmeTamamlama() throws Exception {
        // The first line narrows the partial s to seviye; the trailing space in the second asks
        // for every value of the next argument, printed joined by comma and space.
        String c = proxy("tab antibot s", "tab antibot dil ");
        iceriyor("\nseviye\ntr, en\n", c);
    }

    @Test
    void kapanirkenKaydedilenAyarlarYenidenOkunur() throws Exception {
        // Settings are written when the proxy stops, so the second run in the same folder answers
        // in English at the strict level.
        proxy("antibot dil en", "antibot seviye sıkı", "stop");
        iceriyor("Level: strict | Server: online-mode", proxy("antibot durum"));
    }
}
