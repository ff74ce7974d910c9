/*
 * Holds every player-facing and log text in two fixed language bundles, Turkish and English, each
 * an immutable map from a dotted key to a template that may carry legacy § color codes, \n line
 * breaks and String.format placeholders. Callers pick a bundle, either directly through TR or EN
 * or by language code through bul, and then call t with a key and any arguments to get the
 * finished text. The private constructor means these two bundles are the only instances, so they
 * can be shared freely and compared by identity.
 */
package net.ellafen.antibot;

import java.util.Map;

/**
 * Tum oyuncuya giden metinler burada. Turkce ve Ingilizce diye iki hazir paket
 * var; renkler eski renk kodlariyla (§) yaziliyor.
 */
public final class Mesajlar {

    /**
     * Map.ofEntries rejects null keys and values and throws IllegalArgumentException on a
     * duplicate key, so a repeated key here fails when the class is first loaded, not later at
     * lookup. Placeholder counts are fixed per key: "hesap" takes one integer, "log.mcbot" takes a
     * string and two integers, and "d.sayilar" takes three integers.
     */
    public static final Mesajlar TR = new Mesajlar(true, Map.ofEntries(
            Map.entry("hiz.ip",       "Çok hızlı bağlanıyorsunuz.\n§7Birkaç saniye bekleyip tekrar deneyin."),
            Map.entry("hiz.genel",    "Sunucu şu anda çok yoğun.\n§7Birkaç saniye sonra tekrar deneyin."),
            Map.entry("hesap",        "Bu IP adresinden çok fazla hesap bağlı.\n§7En fazla %d hesap aynı anda girebilir."),
            Map.entry("isim.gecersiz","Kullanıcı adınız geçersiz."),
            Map.entry("isim.seri",    "Bu adla benzer adlar art arda bağlanıyor.\n§7Bir süre sonra tekrar deneyin."),
            Map.entry("isim.rastgele","Kullanıcı adınız otomatik oluşturulmuş gibi görünüyor.\n§7Sunucu bot saldırısına karşı korunuyor, daha sonra tekrar deneyin."),
            Map.entry("tekrar",       "Güvenlik kontrolü\n\n§aLütfen tekrar bağlanın.\n§7Sunucu şu anda bot saldırısına karşı korunuyor."),
            Map.entry("ban",          "Bu ad, bot olarak tespit edildiği için banlandı.\n§7Yanlışlık olduğunu düşünüyorsanız sunucu yetkilileriyle konuşun."),
            Map.entry("mcbot",        "Bot olduğunuzu düşündüğümüz için atıldınız.\n§7Bu sunucu MCBot'a izin vermiyor.\n\n§eBot değilseniz ve bu komutu bir yerde bulup yazdıysanız:\n§e%d kez daha yazarsanız banlanırsınız."),
            Map.entry("log.hazir",    "VoidGuard %s hazır. Seviye: %s, sunucu: %s."),
            Map.entry("log.engel",    "Engellendi: %s (%s) - %s"),
            Map.entry("log.saldiri.basladi", "Bot saldırısı algılandı, saldırı modu açıldı. Yeni oyunculardan tekrar bağlanmaları istenecek."),
            Map.entry("log.saldiri.bitti",   "Saldırı modu kapandı. Saldırı sırasında %d giriş engellendi."),
            Map.entry("log.mcbot",    "%s MCBot olarak tespit edildi (%d/%d)."),
            Map.entry("acik",         "§aaçık"),
            Map.entry("kapali",       "§ekapalı"),
            Map.entry("cevrimici",    "online-mode"),
            Map.entry("cevrimdisi",   "offline-mode"),
            Map.entry("d.baslik",     "§6VoidGuard %s §7— Kestrel Works"),
            Map.entry("d.seviye",     "§fSeviye: §e%s §7| Sunucu: §e%s"),
            Map.entry("d.saldiri",    "§fSaldırı modu: %s §7| Bu saniyedeki yeni giriş: §e%d"),
            Map.entry("d.sayilar",    "§fGüvenilir: §a%d §7| Banlı: §c%d §7| Engellenen (açılıştan beri): §c%d"),
            Map.entry("d.moduller",   "§fİsim kontrolü: %s §7| MCBot modülü: %s §7| Dil: §eTürkçe"),
            Map.entry("k.yardim",     "§f/antibot durum|seviye <düşük|normal|sıkı>|guven <isim>|affet <isim>|kayit\n§f/antibot isim ac|kapat §7| §f/antibot mcbot ac|kapat §7| §f/antibot dil tr|en §7| §f/antibot test"),
            Map.entry("k.seviye",     "§aSeviye: §e%s"),
            Map.entry("k.seviye.hata","§cKullanım: /antibot seviye düşük|normal|sıkı"),
            Map.entry("k.guven",      "§a%s artık güvenilir (her IP'den kontrolsüz girer)."),
            Map.entry("k.guven.hata", "§cKullanım: /antibot guven <isim>"),
            Map.entry("k.affet",      "§a%s affedildi (ban, MCBot sayacı ve bekleyen kontroller silindi)."),
            Map.entry("k.affet.hata", "§cKullanım: /antibot affet <isim>"),
            Map.entry("k.kayit",      "§fSon engellenen girişler:"),
            Map.entry("k.kayit.yok",  "§7Henüz engellenen giriş yok."),
            Map.entry("k.isim",       "§fİsim kontrolü: %s"),
            Map.entry("k.mcbot",      "§fMCBot modülü: %s"),
            Map.entry("k.acKapat.hata","§cKullanım: /antibot %s ac|kapat"),
            Map.entry("k.dil",        "§aDil: Türkçe"),
            Map.entry("k.dil.hata",   "§cKullanım: /antibot dil tr|en"),
            Map.entry("k.test",       "§eTest: saldırı modu açıldı. %d saniye içinde yoğun giriş olmazsa kendiliğinden kapanır.\n§7Güvenilir olmayan bir adla girin: ilk denemede \"tekrar bağlanın\" ekranı çıkmalı.")
    ));

    /**
     * Uses the same keys as TR with the same placeholders in the same order, so a caller can pass
     * one argument list to either bundle. A key present in only one bundle would show as the raw
     * key text in the other, because t falls back to the key.
     */
    public static final Mesajlar EN = new Mesajlar(false, Map.ofEntries(
            Map.entry("hiz.ip",       "You are connecting too fast.\n§7Please wait a few seconds and try again."),
            Map.entry("hiz.genel",    "The server is very busy right now.\n§7Please try again in a few seconds."),
            Map.entry("hesap",        "Too many accounts are connected from this IP address.\n§7At most %d accounts may play at the same time."),
            Map.entry("isim.gecersiz","Your username is invalid."),
            Map.entry("isim.seri",    "Similar names are connecting one after another.\n§7Please try again later."),
            Map.entry("isim.rastgele","Your username looks auto-generated.\n§7The server is protecting itself from a bot attack, please try again later."),
            Map.entry("tekrar",       "Security check\n\n§aPlease reconnect.\n§7The server is protecting itself from a bot attack."),
            Map.entry("ban",          "This name was banned because it was detected as a bot.\n§7If you think this is a mistake, contact the server staff."),
            Map.entry("mcbot",        "You were kicked because we think you are a bot.\n§7This server does not allow MCBot.\n\n§eIf you are not a bot and typed this command by accident:\n§eyou will be banned if you type it %d more time(s)."),
            Map.entry("log.hazir",    "VoidGuard %s ready. Level: %s, server: %s."),
            Map.entry("log.engel",    "Blocked: %s (%s) - %s"),
            Map.entry("log.saldiri.basladi", "Bot attack detected, attack mode enabled. New players will be asked to reconnect."),
            Map.entry("log.saldiri.bitti",   "Attack mode disabled. %d logins were blocked during the attack."),
            Map.entry("log.mcbot",    "%s detected as MCBot (%d/%d)."),
            Map.entry("acik",         "§aon"),
            Map.entry("kapali",       "§eoff"),
            Map.entry("cevrimici",    "online-mode"),
            Map.entry("cevrimdisi",   "offline-mode"),
            Map.entry("d.baslik",     "§6VoidGuard %s §7— Kestrel Works"),
            Map.entry("d.seviye",     "§fLevel: §e%s §7| Server: §e%s"),
            Map.entry("d.saldiri",    "§fAttack mode: %s §7| New logins this second: §e%d"),
            Map.entry("d.sayilar",    "§fTrusted: §a%d §7| Banned: §c%d §7| Blocked (since start): §c%d"),
            Map.entry("d.moduller",   "§fName check: %s §7| MCBot module: %s §7| Language: §eEnglish"),
            Map.entry("k.yardim",     "§f/antibot durum|seviye <low|normal|strict>|guven <name>|affet <name>|kayit\n§f/antibot isim ac|kapat §7| §f/antibot mcbot ac|kapat §7| §f/antibot dil tr|en §7| §f/antibot test"),
            Map.entry("k.seviye",     "§aLevel: §e%s"),
            Map.entry("k.seviye.hata","§cUsage: /antibot seviye low|normal|strict"),
            Map.entry("k.guven",      "§a%s is now trusted (joins from any IP without checks)."),
            Map.entry("k.guven.hata", "§cUsage: /antibot guven <name>"),
            Map.entry("k.affet",      "§a%s was pardoned (ban, MCBot counter and pending checks cleared)."),
            Map.entry("k.affet.hata", "§cUsage: /antibot affet <name>"),
            Map.entry("k.kayit",      "§fRecently blocked logins:"),
            Map.entry("k.kayit.yok",  "§7No blocked logins yet."),
            Map.entry("k.isim",       "§fName check: %s"),
            Map.entry("k.mcbot",      "§fMCBot module: %s"),
            Map.entry("k.acKapat.hata","§cUsage: /antibot %s ac|kapat"),
            Map.entry("k.dil",        "§aLanguage: English"),
            Map.entry("k.dil.hata",   "§cUsage: /antibot dil tr|en"),
            Map.entry("k.test",       "§eTest: attack mode enabled. It turns off by itself if there is no heavy traffic for %d seconds.\n§7Join with a name that is not trusted: the first attempt should show the \"please reconnect\" screen.")
    ));

    /**
     * Records which bundle this is. kod turns it into a language code, and it can be passed as the
     * boolean to Seviye.ad to get the level name in the same language.
     */
    public final boolean turkce;
    /**
     * The immutable key-to-template map given by the TR or EN initializer; it is never replaced
     * after construction.
     */
    private final Map<String, String> metinler;

    /**
     * Private, so TR and EN are the only instances that can exist, and bul and kod map between
     * them and their codes.
     */
    private Mesajlar(boolean turkce, Map<String, String> metinler) {
        this.turkce = turkce;
        this.metinler = metinler;
    }

    /**
     * Resolves a key to its template and fills in the arguments. For example, TR.t("hesap", 3)
     * yields the Turkish text ending "En fazla 3 hesap aynı anda girebilir.".
     */
    public String t(String anahtar, Object... argumanlar) {
        // An unknown key returns the key itself as the template, so a typo shows up on screen as
        // the key name instead of causing an error.
        String sablon = metinler.getOrDefault(anahtar, anahtar);
        // With no arguments the template is returned as is, so a % in it is never parsed. With
        // arguments, String.format throws an IllegalFormatException when there are too few or
        // mismatched arguments for the placeholders, such as "hesap" given a string, and silently
        // ignores extra arguments.
        return argumanlar.length == 0 ? sablon : String.format(sablon, argumanlar);
    }

    /**
     * Returns the code that bul accepts, so bul(m.kod()) gives back m for both bundles.
     */
    public String kod() {
        return turkce ? "tr" : "en";
    }

    /** "tr" veya "en" icin hazir paketlerden birini dondurur, yoksa null. */
    public static Mesajlar bul(String kod) {
        // equalsIgnoreCase returns false for a null argument, so a null code falls through both
        // checks to null without an exception. Case is ignored, so "TR" and "Tr" also select TR.
        if ("tr".equalsIgnoreCase(kod)) return TR;
        if ("en".equalsIgnoreCase(kod)) return EN;
        // Any other code, including region forms such as "en-US", gives null, and the caller has
        // to handle that as "no such language".
        return null;
    }
}
