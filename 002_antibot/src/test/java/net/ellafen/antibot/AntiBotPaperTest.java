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
import standin.PaperHost;

/** Drives AntiBotPaper through the stand-in server, in the server folder that surefire starts in. */
class AntiBotPaperTest {

    @BeforeEach
    void temizle() throws IOException {
        for (String ad : new String[] {"plugins", "config", "server.properties", "spigot.yml"}) {
            // Absent entries are skipped because Files.walk throws on a path that does not exist.
            if (!Files.exists(Path.of(ad))) continue;
            try (Stream<Path> s = Files.walk(Path.of(ad))) {
                // Children sort before their folders, so each folder is empty by the time it is
                // deleted.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Runs the server with the module's own classes and plugin.yml on these lines; returns what it printed. */
    static String sunucu(String... satirlar) throws Exception {
        PrintStream eski = System.out;
        ByteArrayOutputStream cikti = new ByteArrayOutputStream();
        System.setOut(new PrintStream(cikti, true, StandardCharsets.UTF_8));
        try {
            PaperHost.run(AntiBotPaper.class.getProtectionDomain().getCodeSource().getLocation(),
                    new StringReader(String.join("\n", satirlar)));
        } finally {
            System.setOut(eski);
        }
        return cikti.toString(StandardCharsets.UTF_8);
    }

    static void iceriyor(String beklenen, String metin) {
        assertTrue(metin.contains(beklenen), metin);
    }

    static void yaz(String dosya, String metin) throws IOException {
        // toAbsolutePath is needed because a bare name such as server.properties has no parent,
        // and getParent would give null.
        Files.createDirectories(Path.of(dosya).toAbsolutePath().getParent());
        Files.writeString(Path.of(dosya), metin);
    }

    @Test
    void baslarkenAyarDosyasiniYazarVeCevrimiciModuBulur() throws Exception {
        // online-mode=false in server.properties makes the ready line report offline-mode.
        yaz("server.properties", "online-mode=false\n");
        iceriyor("[VoidGuard] VoidGuard Hafif hazır. Seviye: normal, sunucu: offline-mode.", sunucu());
        assertTrue(Files.isRegularFile(Path.of("plugins", "VoidGuard", "antibot.properties")));

        // Earlier files stay: with bungeecord true in spigot.yml the mode reads online-mode
        // although server.properties still says false.
        yaz("spigot.yml", "settings:\n  bungeecord: true\n");
        iceriyor("sunucu: online-mode.", sunucu());

        // spigot.yml from the previous step is still present, so this run has both proxy settings
        // and the line must still read online-mode.
        yaz("config/paper-global.yml", "proxies:\n  velocity:\n    enabled: true\n    online-mode: true\n  bungee-cord:\n    online-mode: false\n");
        iceriyor("sunucu: online-mode.", sunucu());
    }

    @Test
    void girisEleniyor() throws Exception {
        String c = sunucu("join kötü-ad 10.0.0.1", "join Ahmet 10.0.0.2");
        iceriyor("kötü-ad kicked: VoidGuard\n\nKullanıcı adınız geçersiz.", c);
        iceriyor("Ahmet joined", c);
    }

    @Test
    void gizliKomutIptalEdilirVeAnaIsParcacigindaAtar() throws Exception {
        // The later quit fails with not online, which shows the kick really removed Kaan before
        // the next line ran.
        String c = sunucu("join Kaan 10.0.0.1", "cmd Kaan /mcbq7x2k9", "quit Kaan");
        iceriyor("Kaan kicked: VoidGuard\n\nBot olduğunuzu", c);
        iceriyor("2 kez daha yazarsanız", c);
        iceriyor("error: Kaan is not online", c);
        assertFalse(c.contains("Unknown command"), c);
    }

    @Test
    void yonetimKomutuKonsoldaCalisirOyuncuyaKapali() throws Exception {
        // The player's line has no slash; PaperHost adds one. Ahmet has no permissions, so he gets
        // Unknown command and the level stays normal.
        String c = sunucu("antibot durum", "join Ahmet 10.0.0.1", "cmd Ahmet antibot seviye sıkı");
        iceriyor("Seviye: normal | Sunucu: online-mode", c);
        iceriyor("[Ahmet] Unknown command.", c);
        assertFalse(c.contains("Seviye: sıkı"), c);
    }

    @Test
    void sekmeTamamlama() throws Exception {
        // Each tab line prints its completions comma-joined: s narrows the levels to sıkı, and the
        // trailing space after mcbot asks for all its values.
        iceriyor("\nsıkı\nac, kapat\n", sunucu("tab antibot seviye s", "tab antibot mcbot "));
    }

    @Test
    void kapanirkenKaydedilenAyarlarYenidenOkunur() throws Exception {
        // dil en is saved on stop, so the next run's status comes out in English.
        sunucu("antibot dil en", "stop");
        iceriyor("Name check: on", sunucu("antibot durum"));
    }
}
