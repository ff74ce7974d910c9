/*
 * Tests Cekirdek directly, with no host: each instance gets the JUnit temporary folder, a mode
 * flag and a sink that appends every log line to log. Administration lines are split at spaces and
 * handed to komut, whose reply lines are joined so one substring check can span them. girisKontrol
 * and mcbotYakala return null to let a name through and a text otherwise, which the asserts rely
 * on. Rate and attack tests align their bursts with saniyeBasi; persistence tests build a second
 * Cekirdek on the same folder and read settings, trusted and banned names back.
 */
package net.ellafen.antibot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CekirdekTest {
    /**
     * JUnit gives each test method a new empty folder, so no saved state carries over between
     * tests.
     */
    @TempDir
    Path klasor;
    /**
     * Attack tests look for the attack-start message in this list.
     */
    final List<String> log = new ArrayList<>();

    Cekirdek cekirdek() {
        // Every core built here gets true as the mode flag; the random-name test builds one with
        // false itself.
        return new Cekirdek(klasor, true, log::add);
    }

    static String komut(Cekirdek c, String satir) {
        // Splitting on single spaces gives the words as a command's arguments after its label.
        return String.join("\n", c.komut(satir.split(" ")));
    }

    /** Waits until a wall-clock second has just turned, so that counts within one second start afresh. */
    static void saniyeBasi() throws InterruptedException {
        // If the clock is 300 ms into a second the sleep is 1005 - 300 = 705 ms, waking 5 ms into
        // the next second; the extra 5 ms keeps it from waking just before the turn.
        Thread.sleep(1005 - System.currentTimeMillis() % 1000);
    }

    static void iceriyor(String beklenen, String metin) {
        // Null is tested first because a let-through name returns null, and the message then shows
        // null instead of throwing.
        assertTrue(metin != null && metin.contains(beklenen), metin);
    }

    @Test
    void isimBicimiOnekVeRastgeleIsim() {
        // ab (two characters) and BirOnYediHarfliAd (seventeen) fail, yet the twenty-character
        // name with a leading dot passes, so dotted names follow a different length rule.
        assertTrue(Cekirdek.gecerli("Ahmet_42"));
        assertTrue(Cekirdek.gecerli(".BedrockOyuncusu1234"));
        assertFalse(Cekirdek.gecerli("ab"));
        assertFalse(Cekirdek.gecerli("BirOnYediHarfliAd"));
        assertFalse(Cekirdek.gecerli("kötü-ad"));
        // onek gives the lower-cased stem before trailing digits: Bob_12 gives bob, while Bob
        // without digits and Al12 both give null.
        assertEquals("bob", Cekirdek.onek("Bob_12"));
        assertNull(Cekirdek.onek("Bob"));
        assertNull(Cekirdek.onek("Al12"));
        // Consonant runs and letter-digit mixes count as random; Mehmet_1907 does not.
        assertTrue(Cekirdek.rastgele("xkcdqzw"));
        assertTrue(Cekirdek.rastgele("a1b2c3"));
        assertTrue(Cekirdek.rastgele("brtkmnsa"));
        assertFalse(Cekirdek.rastgele("Mehmet_1907"));
    }

    @Test
    void benzerIsimSerisiVeIsimKontroluKapali() {
        Cekirdek c = cekirdek();
        // Bob1 and Bob2 pass from different addresses; bob3 is then refused although its case
        // differs, so the series matches case-insensitively.
        assertNull(c.girisKontrol("Bob1", "10.0.0.1"));
        assertNull(c.girisKontrol("Bob2", "10.0.0.2"));
        iceriyor("benzer adlar", c.girisKontrol("bob3", "10.0.0.3"));
        // With the name check off the series rule stops, but a malformed name like x is still
        // refused.
        komut(c, "isim kapat");
        assertNull(c.girisKontrol("Bob4", "10.0.0.4"));
        iceriyor("geçersiz", c.girisKontrol("x", "10.0.0.5"));
    }

    @Test
    void rastgeleIsimCevrimdisiNormaldenItibaren() {
        // With false as the mode flag, xkcdqzw is refused at the default level and let in once the
        // level is düşük.
        Cekirdek c = new Cekirdek(klasor, false, log::add);
        iceriyor("otomatik", c.girisKontrol("xkcdqzw", "10.0.0.1"));
        komut(c, "seviye düşük");
        assertNull(c.girisKontrol("xkcdqzw", "10.0.0.2"));
    }

    @Test
    void genelVeIpBasinaHiz() throws Exception {
        Cekirdek c = cekirdek();
        // Aligned so that all the joins below fall inside one fresh second.
        saniyeBasi();
        assertNull(c.girisKontrol("Ahmet", "10.0.0.1"));
        assertNull(c.girisKontrol("Mehmet", "10.0.0.1"));
        iceriyor("Çok hızlı", c.girisKontrol("Ayse", "10.0.0.1"));
        List<String> isimler = List.of("Deniz", "Ece", "Can", "Oya", "Eren");
        // After seven accepted joins and one refused one within the second, Selin from a new
        // address is refused for overall load.
        for (int i = 0; i < isimler.size(); i++) assertNull(c.girisKontrol(isimler.get(i), "10.0.1." + i));
        iceriyor("çok yoğun", c.girisKontrol("Selin", "10.0.2.1"));
    }

    @Test
    void saldiriUcYogunSaniyeyleVeAniPatlamaylaAcilir() throws Exception {
        Cekirdek c = cekirdek();
        // At sıkı, three joins in each of three consecutive seconds never switch attack mode on;
        // the first join of the fourth second does.
        komut(c, "seviye sıkı");
        saniyeBasi();
        for (int s = 0; s < 3; s++) {
            // 'a' + 3 * s + i runs from a to i, so all nine names differ and each comes from its
            // own address.
            for (int i = 0; i < 3; i++) c.girisKontrol("Oyuncu" + (char) ('a' + 3 * s + i), "10.0." + s + "." + i);
            assertFalse(komut(c, "durum").contains("Saldırı modu: §aaçık"));
            saniyeBasi();
        }
        c.girisKontrol("Son", "10.0.9.9");
        assertTrue(log.contains(Mesajlar.TR.t("log.saldiri.basladi")));

        // A fresh core in its own subfolder at the default level: fourteen joins in one second
        // stay below the trigger and the fifteenth starts attack mode.
        Cekirdek ani = new Cekirdek(klasor.resolve("ani"), true, log::add);
        // Cleared so the check sees only the new core's messages.
        log.clear();
        saniyeBasi();
        for (int i = 0; i < 14; i++) ani.girisKontrol("Ad" + (char) ('a' + i) + "x", "10.1.0." + i);
        assertFalse(log.contains(Mesajlar.TR.t("log.saldiri.basladi")));
        ani.girisKontrol("Sonuncu", "10.1.1.1");
        assertTrue(log.contains(Mesajlar.TR.t("log.saldiri.basladi")));
    }

    @Test
    void saldiriModundaIlkDenemeReddedilirMakulTekrarGecer() throws Exception {
        Cekirdek c = cekirdek();
        komut(c, "seviye düşük");
        // test switches attack mode on and reports 60 seconds; under it a first attempt is refused
        // and an immediate retry is refused too.
        iceriyor("60 saniye", komut(c, "test"));
        iceriyor("tekrar bağlanın", c.girisKontrol("Zeynep", "10.0.0.1"));
        iceriyor("tekrar bağlanın", c.girisKontrol("Zeynep", "10.0.0.1"));
        // After 1.6 s the same name and address pass, while the retry with no pause did not.
        Thread.sleep(1600);
        assertNull(c.girisKontrol("Zeynep", "10.0.0.1"));
    }

    @Test
    void mcbotGuvenilenAdlaraVeKapaliykenDokunmaz() {
        Cekirdek c = cekirdek();
        // The first catch leaves two more chances; a trusted name and a disabled module both make
        // mcbotYakala return null.
        iceriyor("2 kez daha", c.mcbotYakala("Kaan"));
        komut(c, "guven Yonetici");
        assertNull(c.mcbotYakala("Yonetici"));
        komut(c, "mcbot kapat");
        assertNull(c.mcbotYakala("Kaan"));
    }

    @Test
    void yonetimKomutlari() {
        Cekirdek c = cekirdek();
        // Before any refusal the log is empty; the refused x then appears with its address and the
        // isim check that stopped it.
        iceriyor("Henüz engellenen giriş yok", komut(c, "kayit"));
        c.girisKontrol("x", "10.0.0.1");
        iceriyor("x (10.0.0.1) isim", komut(c, "kayit"));
        // Level names match in any case and unknown ones give usage text; replies carry § colour
        // codes, so the expected texts include them.
        iceriyor("Seviye: §esıkı", komut(c, "seviye SIKI"));
        iceriyor("Kullanım: /antibot seviye", komut(c, "seviye orta"));
        iceriyor("Ali artık güvenilir", komut(c, "guven Ali"));
        iceriyor("Kullanım: /antibot guven", komut(c, "guven a-b"));
        iceriyor("Veli affedildi", komut(c, "affet Veli"));
        iceriyor("İsim kontrolü: §ekapalı", komut(c, "isim kapat"));
        iceriyor("Kullanım: /antibot mcbot ac|kapat", komut(c, "mcbot belki"));
        iceriyor("MCBot modülü: §aaçık", komut(c, "mcbot aç"));
        // test runs before durum in this concatenation, so durum already reports attack mode.
        iceriyor("Saldırı modu: §aaçık", komut(c, "test") + komut(c, "durum"));
        // One trusted name (Ali), nobody banned, and the single refusal is x from earlier in this
        // test.
        iceriyor("Güvenilir: §a1 §7| Banlı: §c0 §7| Engellenen (açılıştan beri): §c1", komut(c, "durum"));
        iceriyor("/antibot isim ac|kapat", komut(c, "yardim"));
        // lang works like dil and EN like en; replies switch to English, so the next usage line is
        // English.
        iceriyor("Language: English", komut(c, "lang EN"));
        iceriyor("Usage: /antibot dil tr|en", komut(c, "dil de"));
    }

    @Test
    void kalicilikYeniCekirdekteOkunur() {
        Cekirdek c = cekirdek();
        // Kaan's three catches ban him and Deniz's one catch is kept too, so in the new core
        // Deniz's next catch leaves only one more chance.
        komut(c, "seviye düşük");
        komut(c, "dil en");
        komut(c, "guven Ali");
        for (int i = 0; i < 3; i++) c.mcbotYakala("Kaan");
        c.mcbotYakala("Deniz");

        Cekirdek yeni = cekirdek();
        iceriyor("Level: §elow", komut(yeni, "durum"));
        iceriyor("Trusted: §a1 §7| Banned: §c1", komut(yeni, "durum"));
        iceriyor("was banned", yeni.girisKontrol("Kaan", "10.0.0.1"));
        assertNull(yeni.mcbotYakala("Ali"));
        iceriyor("1 more time", yeni.mcbotYakala("Deniz"));
    }

    @Test
    void seviyeVeDilBulunur() {
        // bul takes Turkish and English level names in any case, Düşük included, and gives null
        // for unknown or null input; Mesajlar.bul likewise for language codes.
        assertEquals(Seviye.SIKI, Seviye.bul("SIKI"));
        assertEquals(Seviye.SIKI, Seviye.bul("strict"));
        assertEquals(Seviye.DUSUK, Seviye.bul("Düşük"));
        assertEquals(Seviye.NORMAL, Seviye.bul("normal"));
        assertNull(Seviye.bul("orta"));
        assertNull(Seviye.bul(null));
        assertEquals(Mesajlar.EN, Mesajlar.bul("En"));
        assertEquals(Mesajlar.TR, Mesajlar.bul("tr"));
        assertNull(Mesajlar.bul("de"));
    }
}
