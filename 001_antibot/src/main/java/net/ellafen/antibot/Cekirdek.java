/*
 * Decides for each login attempt whether it is refused and with what message, watches overall
 * traffic to switch an attack mode on and off, tracks online sessions to enforce a per-IP account
 * limit and to earn trust over time, and keeps settings and lists in a properties file. An attempt
 * goes through girisKontrol: ban check, trust bypass, traffic counting in say, then the registered
 * checks in order, where the first non-null message is refused through red. katildi and ayrildi
 * maintain per-IP counts and pending trust sessions, and dakikalik promotes sessions that lasted
 * long enough. Every public instance method is synchronized, so all mutable state is guarded by
 * the instance monitor.
 */
package net.ellafen.antibot;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Platformdan bağımsız çekirdek: giriş kontrolleri, saldırı algılama, kalıcı durum ve komutlar.
 */
public final class Cekirdek {

    public static final String AD = "VoidGuard";
    /** Gizli komut adı; gizliMi gelen komutu bununla karşılaştırır. */
    public static final String GIZLI = "mcbq7x2k9";
    /** Bu kadar MCBot yakalamasından sonra hesap banlanır. */
    public static final int MCBOT_SINIR = 3;
    /** Aynı IP'den en çok kaç hesap. */
    public static final int HESAP_SINIRI = 3;
    /** Bu kadar saniye üst üste yoğunluk olursa saldırı başlar. */
    private static final int ARDISIK = 3;
    /** Tek saniyede yoğunluk eşiğinin bu katı aşılırsa saldırı hemen başlar. */
    private static final int ANI_KAT = 3;

    /** Bellekte tutulan en çok engelleme kaydı. */
    private static final int KAYIT_SAYISI = 50;

    /**
     * Prepended to every refusal message from red and mcbotYakala; the section-sign pairs are
     * client formatting codes.
     */
    private static final String BASLIK = "§c§lVoidGuard\n\n§f";

    /** İsim serisi tespiti için tutulan tek bir giriş. */
    private static final class SeriKayit {
        /**
         * isim is the lowercased name and onek its lowercased root from onek(); t is the attempt
         * time in milliseconds.
         */
        final String isim, onek;
        final long t;
        SeriKayit(String isim, String onek, long t) {
            this.isim = isim; this.onek = onek; this.t = t;
        }
    }

    /** Güvenilir sayılmak için süresinin dolmasını bekleyen oturum. */
    private static final class Oturum {
        /**
         * anahtar has the same name@ipprefix form as a guvenilir entry, so dakikalik can add it
         * unchanged.
         */
        final String anahtar;
        final long giris;
        Oturum(String anahtar, long giris) { this.anahtar = anahtar; this.giris = giris; }
    }

    // Zaman pencereleri (ms)
    private static final long IP_PENCERE = 5_000;
    /**
     * Attack mode ends once this long passes after sonYogun, the last attempt that reached the
     * busy threshold.
     */
    private static final long SAKIN = 60_000;
    private static final long SERI_PENCERE = 30_000;
    /**
     * A retry during an attack passes only if it arrives between 1.5 s and 3 minutes after the
     * attempt that was refused.
     */
    private static final long TEKRAR_EN_AZ = 1500;
    private static final long TEKRAR_EN_COK = 180_000;

    // Yapılandırma
    private final Path dosya;
    private final Consumer<String> log;
    private final boolean cevrimici; // çevrimdışı modda rastgele isim kontrolü normal seviyede de açılır
    private final List<Kontrol> kontroller = new ArrayList<>();
    private Seviye seviye = Seviye.NORMAL;
    private Mesajlar m = Mesajlar.TR;
    private boolean isimKontrolu = true;
    private boolean mcbot = true;
    private final Set<String> guvenilir = new HashSet<>();   // isim@ipönek veya isim@*
    /**
     * A TreeSet keeps banned names sorted, so kaydet writes them in a stable order.
     */
    private final Set<String> banli = new TreeSet<>();
    /**
     * Catch counts per lowercased name, persisted as "mcbot.<name>" keys.
     */
    private final Map<String, Integer> mcbotSayac = new HashMap<>();
    /**
     * Set when dakikalik grants trust; cleared only after a successful save, so a failed write is
     * retried on the next minute.
     */
    private boolean kirli;

    // Trafik ölçümü. Saldırı algılama bunun üzerinden karar verir.
    private final Map<String, long[]> ipPencere = new HashMap<>();
    /**
     * Epoch second that buSaniye is currently counting; a new second closes the previous one in
     * say.
     */
    private long saniye;
    /**
     * Starting at -10 keeps the first busy second from ever looking consecutive to it.
     */
    private long sonYogunSaniye = -10;
    private long sonYogun;
    /** Bu anki saniyede gelen toplam giriş denemesi. */
    private int buSaniye;
    /**
     * Length of the current run of consecutive busy seconds.
     */
    private int ardisik;

    // Saldırı hâli
    private boolean saldiri;
    /**
     * Refusals during the current attack, reported in the log when it ends; engellenen is the
     * running total and is not persisted.
     */
    private long saldiriEngel;
    private long engellenen;
    /**
     * Maps name@ip to the time of a refused first try during an attack; emptied when the attack
     * ends.
     */
    private final Map<String, Long> bekleyen = new HashMap<>();
    /**
     * Recent names with their roots, oldest first, at most 64 entries and pruned to SERI_PENCERE.
     */
    private final ArrayDeque<SeriKayit> seri = new ArrayDeque<>();

    // Oturumlar (hesap başına IP, güvenilirlik ve hesap limiti için)
    private final Map<UUID, String> cevrimiciIp = new HashMap<>();
    private final Map<String, Integer> ipSayisi = new HashMap<>();
    private final Map<UUID, Oturum> oturum = new HashMap<>();

    private final ArrayDeque<String> kayitlar = new ArrayDeque<>();

    /**
     * State is loaded before the checks are built and before the ready line is logged, so both use
     * the stored level and language.
     */
    public Cekirdek(Path klasor, boolean cevrimici, Consumer<String> log) {
        this.dosya = klasor.resolve("antibot.properties");
        this.cevrimici = cevrimici;
        this.log = log;
        // A failure here is ignored; the later read or write logs its own error.
        try { Files.createDirectories(klasor); } catch (IOException ignored) {}
        yukle();
        // Order matters: the first check that returns a message wins, and tekrar, added last, only
        // records an attempt that every earlier check let through.
        kontroller.add(Kontrol.of("hız", this::hiz));
        kontroller.add(Kontrol.of("hesap", this::hesap));
        kontroller.add(Kontrol.of("isim", this::isim));
        kontroller.add(Kontrol.of("tekrar", this::tekrar));
        kontroller.addAll(Surum.ekKontroller(this));
        // İlk açılışta dosya varsayılan değerlerle yazılır.
        if (!Files.exists(dosya)) kaydet();
        log.accept(m.t("log.hazir", Surum.AD, seviye.ad(m.turkce), m.t(cevrimici ? "cevrimici" : "cevrimdisi")));
    }

    // Giriş denemesini kurallardan geçirir; engellenirse atılma mesajını, değilse null döndürür.
    public synchronized String girisKontrol(String isim, String ip) {
        long simdi = System.currentTimeMillis();
        // Bans come before the trust bypass, so a trusted name that is also banned is still
        // refused.
        if (banli.contains(k(isim))) return red(isim, ip, "ban", m.t("ban"));
        // Trusted players skip say as well, so they never count toward attack detection.
        if (guvenilirMi(isim, ip)) return null;
        // Counting first means hiz already sees this attempt in buSaniye.
        say(simdi);
        for (Kontrol c : kontroller) {
            String r = c.kontrol(isim, ip, simdi);
            if (r != null) return red(isim, ip, c.ad(), r);
        }
        return null;
    }

    // Engelleme
    private String red(String isim, String ip, String sebep, String mesaj) {
        // Every refusal is counted; during an attack it is also added to the attack's own tally.
        engellenen++;
        if (saldiri) saldiriEngel++;
        // Son engellemeler bellekte tutulur.
        kayitlar.addLast(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                + " " + isim + " (" + ip + ") " + sebep);
        while (kayitlar.size() > KAYIT_SAYISI) kayitlar.pollFirst();
        // Saldırı sırasında günlüğü doldurmamak için tek tek yazılmaz; bitişte özet yazılır.
        if (!saldiri) log.accept(m.t("log.engel", isim, ip, sebep));
        return BASLIK + mesaj;
    }

    // Trafik, saldırı
    private void say(long simdi) {
        // A busy second is judged only when the first attempt of a later second arrives. With
        // saldiriEsik 50 and seconds 100, 101 and 102 each reaching 50, ardisik becomes 1, 2 and
        // then 3 as each closes, and the third opens attack mode. A quiet second in between resets
        // ardisik to 1.
        long s = simdi / 1000;
        if (s != saniye) {
            if (buSaniye >= seviye.saldiriEsik) {
                ardisik = (saniye == sonYogunSaniye + 1) ? ardisik + 1 : 1;
                sonYogunSaniye = saniye;
                if (ardisik >= ARDISIK) saldiriAc();
            }
            saniye = s;
            buSaniye = 0;
        }
        buSaniye++;
        // Each attempt at or above the threshold pushes back the moment the attack can end.
        if (buSaniye >= seviye.saldiriEsik) sonYogun = simdi;
        // Tek saniyede ani bir patlama olursa saldırı hemen açılır.
        if (buSaniye >= seviye.saldiriEsik * ANI_KAT) saldiriAc();
        // Checked on every counted attempt, and also from dakikalik and the status command when
        // traffic stops.
        saldiriBittiMi(simdi);
    }

    private void saldiriAc() {
        // Idempotent, so saldiriEngel is reset only when an attack actually starts.
        if (saldiri) return;
        saldiri = true;
        saldiriEngel = 0;
        log.accept(m.t("log.saldiri.basladi"));
    }

    private void saldiriBittiMi(long simdi) {
        if (saldiri && simdi - sonYogun > SAKIN) {
            saldiri = false;
            // Retry records are dropped so an old first try cannot unlock entry in a later attack.
            bekleyen.clear();
            log.accept(m.t("log.saldiri.bitti", saldiriEngel));
        }
    }

    // Hız: Genel, IP başına
    private String hiz(String isim, String ip, long simdi) {
        // buSaniye already includes this attempt, so the global limit compares the count including
        // it.
        if (buSaniye > seviye.genelSinir) return m.t("hiz.genel");
        long[] w = ipPencere.get(ip);
        // A fixed window starting at an IP's first attempt; its counter restarts once 5 s have
        // passed, not on a sliding basis.
        if (w == null || simdi - w[0] > IP_PENCERE) {
            // Harita büyüyünce süresi geçmiş pencereler temizlenir.
            if (ipPencere.size() > 5000) ipPencere.values().removeIf(x -> simdi - x[0] > IP_PENCERE);
            w = new long[]{simdi, 0};
            ipPencere.put(ip, w);
        }
        // The counter grows even on refusal, so an IP that keeps retrying stays refused until its
        // window expires.
        return (++w[1] > seviye.ipSinir) ? m.t("hiz.ip") : null;
    }

    private String hesap(String isim, String ip, long simdi) {
        // ipSayisi counts online accounts per exact IP; with a limit of 3, a fourth join from the
        // same address is refused.
        return (ipSayisi.getOrDefault(ip, 0) >= HESAP_SINIRI)
                ? m.t("hesap", HESAP_SINIRI) : null;
    }

    // İsim
    private String isim(String isim, String ip, long simdi) {
        // Format validity is enforced even when name checking is turned off.
        if (!gecerli(isim)) return m.t("isim.gecersiz");
        if (!isimKontrolu) return null;
        while (!seri.isEmpty() && simdi - seri.peekFirst().t > SERI_PENCERE) seri.pollFirst();
        String onek = onek(isim);
        if (onek != null) {
            // Aynı kökten türemiş farklı isimler sayılır.
            Set<String> ayni = new HashSet<>();
            ayni.add(k(isim));
            for (SeriKayit r : seri) if (r.onek.equals(onek)) ayni.add(r.isim);
            // The current name is recorded even when it ends up refused.
            seri.addLast(new SeriKayit(k(isim), onek, simdi));
            if (seri.size() > 64) seri.pollFirst();
            if (ayni.size() >= 3) return m.t("isim.seri");
        }
        // The random-name heuristic runs during an attack, at the strictest level, or in offline
        // mode at any level above the lowest.
        boolean rastgeleAcik = saldiri || seviye == Seviye.SIKI || (!cevrimici && seviye != Seviye.DUSUK);
        if (rastgeleAcik && rastgele(isim)) return m.t("isim.rastgele");
        return null;
    }

    // Saldırı sırasında ilk deneme reddedilir; makul bir süre sonra tekrar gelen geçer.
    private String tekrar(String isim, String ip, long simdi) {
        if (!saldiri) return null;
        // Keyed by lowercased name and the raw IP. A first try at t=0 is stored and refused; a
        // retry at t=2000 falls within 1500–180000, is removed, and passes. A retry at t=1000
        // overwrites the entry and restarts the wait.
        String a = k(isim) + "@" + ip;
        Long t = bekleyen.get(a);
        if (t != null) {
            long g = simdi - t;
            if (g >= TEKRAR_EN_AZ && g <= TEKRAR_EN_COK) {
                bekleyen.remove(a);
                return null;
            }
        }
        // Entries older than three minutes are swept only after the map grows past 10000.
        if (bekleyen.size() > 10000) bekleyen.values().removeIf(x -> simdi - x > TEKRAR_EN_COK);
        bekleyen.put(a, simdi);
        return m.t("tekrar");
    }

    static boolean gecerli(String isim) {
        // Başta tek bir '.' veya '*' ön ekine izin verilir.
        int bas = (!isim.isEmpty() && (isim.charAt(0) == '.' || isim.charAt(0) == '*')) ? 1 : 0;
        int uzunluk = isim.length() - bas;
        if (uzunluk < 3 || uzunluk > (bas == 1 ? 20 : 16)) return false;
        for (int i = bas; i < isim.length(); i++) {
            char c = isim.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_'))
                return false;
        }
        return true;
    }

    /** Sondaki rakam ve alt çizgiler atılarak kök bulunur; sonek yoksa ya da kök kısaysa null. */
    static String onek(String isim) {
        // "Player_123" loses "_123" and gives "player". "abc" has no suffix, and "ab12" leaves a
        // root shorter than 3, so both give null.
        int son = isim.length();
        while (son > 0 && (Character.isDigit(isim.charAt(son - 1)) || isim.charAt(son - 1) == '_')) son--;
        if (son == isim.length() || son < 3) return null;
        return k(isim.substring(0, son));
    }

    /** Rastgele üretilmiş görünen isimleri sezgisel olarak yakalar. */
    static boolean rastgele(String isim) {
        // 'y' counts as a vowel. "xkcdqz" has a run of 6 consonants, so it is caught. "a1b2c3" has
        // 5 letter–digit switches. Characters that are neither letters nor digits end a consonant
        // run but do not reset onceki, so "a_1" still counts one switch.
        String s = isim.toLowerCase(Locale.ROOT);
        int harf = 0, sesli = 0, dizi = 0, enUzun = 0, gecis = 0, onceki = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int tur = (c >= 'a' && c <= 'z') ? 1 : (c >= '0' && c <= '9') ? 2 : 0;
            if (tur == 1) {
                harf++;
                if ("aeiouy".indexOf(c) >= 0) { sesli++; dizi = 0; }
                else { dizi++; enUzun = Math.max(enUzun, dizi); }
            } else {
                dizi = 0;
            }
            if (tur != 0 && onceki != 0 && tur != onceki) gecis++;
            if (tur != 0) onceki = tur;
        }
        return enUzun >= 5                  // art arda 5 ünsüz
                || (harf >= 8 && sesli * 5 < harf)
                || gecis >= 4;              // harf ile rakam arasında çok geçiş
    }

    private static String k(String isim) { return isim.toLowerCase(Locale.ROOT); }

    /** Güvenilirlik için IP'nin ağ öneki: IPv4'te ilk üç bölüm, IPv6'da ilk üç parça. */
    static String ipOnek(String ip) {
        if (ip.indexOf(':') >= 0) {
            String[] p = ip.split(":");
            return p.length >= 3 ? p[0] + ":" + p[1] + ":" + p[2] : ip;
        }
        int nokta = ip.lastIndexOf('.');
        return nokta > 0 ? ip.substring(0, nokta) : ip;
    }

    private boolean guvenilirMi(String isim, String ip) {
        if (guvenilir.isEmpty()) return false;
        String a = k(isim);
        // Matches trust earned from the same network prefix (name@prefix) or trust granted by
        // command (name@*).
        return guvenilir.contains(a + '@' + ipOnek(ip)) || guvenilir.contains(a + "@*");
    }

    // Oturum izleme: hesap limiti ve zamanla güvenilir sayılma için.
    public synchronized void katildi(UUID uuid, String isim, String ip) {
        // Counted for trusted players too, so the account limit applies to everyone online.
        cevrimiciIp.put(uuid, ip);
        ipSayisi.merge(ip, 1, Integer::sum);
        // Güvenilir olmayanlar için süre sayımı başlar.
        if (!guvenilirMi(isim, ip))
            oturum.put(uuid, new Oturum(k(isim) + '@' + ipOnek(ip), System.currentTimeMillis()));
    }

    public synchronized void ayrildi(UUID uuid) {
        String ip = cevrimiciIp.remove(uuid);
        if (ip != null)
            ipSayisi.computeIfPresent(ip, (x, n) -> n <= 1 ? null : n - 1);
        oturum.remove(uuid);
    }

    /** Dakikada bir çağrılır: saldırı bitişini denetler, yeterince uzun kalanları güvenilir yapar. */
    public synchronized void dakikalik() {
        long simdi = System.currentTimeMillis();
        saldiriBittiMi(simdi);
        if (!oturum.isEmpty()) {
            // With guvenDakika 30 the required time is 1,800,000 ms. Because this runs once a
            // minute, promotion can lag by up to a minute.
            long sure = seviye.guvenDakika * 60_000L;
            Iterator<Oturum> it = oturum.values().iterator();
            while (it.hasNext()) {
                Oturum o = it.next();
                if (simdi - o.giris >= sure) {
                    guvenilir.add(o.anahtar);
                    kirli = true;
                    it.remove();
                }
            }
        }
        // Writes only when something changed here or an earlier write failed.
        if (kirli) kaydet();
    }

    /** İstemciden gelen komut gizli komut mu? */
    public static boolean gizliMi(String komut) {
        String s = komut.trim();
        if (s.startsWith("/")) s = s.substring(1);
        int bosluk = s.indexOf(' ');
        // Only the first word is compared, ignoring case, so arguments after a space do not
        // matter.
        return (bosluk < 0 ? s : s.substring(0, bosluk)).equalsIgnoreCase(GIZLI);
    }

    /** Gizli komutu gönderen istemciyi yakalar: sayar, sınıra ulaşınca banlar. */
    public synchronized String mcbotYakala(String isim) {
        String a = k(isim);
        // Trust granted by command exempts the name, but trust earned by network prefix does not
        // and is revoked below.
        if (!mcbot || guvenilir.contains(a + "@*")) return null;
        // The first catch leaves 2 to go; the third reaches MCBOT_SINIR, bans the name, and
        // returns the ban message instead.
        int n = mcbotSayac.merge(a, 1, Integer::sum);
        guvenilir.removeIf(g -> g.startsWith(a + '@')); // kazanılmış güven geri alınır
        kayitlar.addLast(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                + " " + isim + " MCBot " + n + '/' + MCBOT_SINIR);
        while (kayitlar.size() > KAYIT_SAYISI) kayitlar.pollFirst();
        // Counted in the total but not through red, so it is always logged and never added to the
        // attack tally.
        engellenen++;
        log.accept(m.t("log.mcbot", isim, n, MCBOT_SINIR));
        if (n >= MCBOT_SINIR) banli.add(a);
        // Saved on every catch so counts and bans survive a restart.
        kaydet();
        return BASLIK + (n >= MCBOT_SINIR ? m.t("ban") : m.t("mcbot", MCBOT_SINIR - n));
    }

    // /antibot alt komutları; yanıt satırlarını döndürür.
    public synchronized List<String> komut(String[] a) {
        String alt = a.length > 0 ? a[0].toLowerCase(Locale.ROOT) : "";
        String arg = a.length > 1 ? a[1] : null;
        switch (alt) {
            case "durum", "status" -> {
                // Lets the status view show an attack as over even when no logins have arrived to
                // end it.
                saldiriBittiMi(System.currentTimeMillis());
                return List.of(
                        m.t("d.baslik", Surum.AD),
                        m.t("d.seviye", seviye.ad(m.turkce),
                                m.t(cevrimici ? "cevrimici" : "cevrimdisi")),
                        m.t("d.saldiri", acik(saldiri),
                                System.currentTimeMillis() / 1000 == saniye ? buSaniye : 0),
                        m.t("d.sayilar", guvenilir.size(), banli.size(), engellenen),
                        m.t("d.moduller", acik(isimKontrolu), acik(mcbot)));
            }
            case "seviye", "level" -> {
                Seviye s = Seviye.bul(arg);
                if (s == null) return List.of(m.t("k.seviye.hata"));
                seviye = s; kaydet();
                return List.of(m.t("k.seviye", s.ad(m.turkce)));
            }
            case "guven", "trust" -> {
                // The name must pass the same format rule as logins before it is stored as name@*.
                if (arg == null || !gecerli(arg)) return List.of(m.t("k.guven.hata"));
                guvenilir.add(k(arg) + "@*"); kaydet();
                return List.of(m.t("k.guven", arg));
            }
            case "affet", "pardon" -> {
                if (arg == null) return List.of(m.t("k.affet.hata"));
                String i = k(arg);
                banli.remove(i);
                mcbotSayac.remove(i);
                // Bekleyen tekrar kayıtları da silinir.
                bekleyen.keySet().removeIf(x -> x.startsWith(i + '@'));
                kaydet();
                return List.of(m.t("k.affet", arg));
            }
            case "test" -> {
                // Saldırı modunu elle açar; süre dolunca kendiliğinden kapanır.
                saldiriAc();
                // Without this, the next saldiriBittiMi could close the mode at once.
                sonYogun = System.currentTimeMillis();
                return List.of(m.t("k.test", SAKIN / 1000));
            }
            case "kayit", "log" -> {
                if (kayitlar.isEmpty()) return List.of(m.t("k.kayit.yok"));
                List<String> c = new ArrayList<>(); c.add(m.t("k.kayit"));
                List<String> t = new ArrayList<>(kayitlar);
                // Shows at most the last 10 of up to 50 stored entries, oldest first.
                for (String s : t.subList(Math.max(0, t.size() - 10), t.size()))
                    c.add("§7" + s);
                return c;
            }
            case "isim", "name" -> {
                Boolean b = acKapat(arg);
                if (b == null) return List.of(m.t("k.acKapat.hata", "isim"));
                isimKontrolu = b; kaydet();
                return List.of(m.t("k.isim", acik(b)));
            }
            case "mcbot" -> {
                Boolean b = acKapat(arg);
                if (b == null) return List.of(m.t("k.acKapat.hata", "mcbot"));
                mcbot = b; kaydet();
                return List.of(m.t("k.mcbot", acik(b)));
            }
            case "dil", "lang" -> {
                Mesajlar yeni = Mesajlar.bul(arg);
                if (yeni == null) return List.of(m.t("k.dil.hata"));
                m = yeni; kaydet();
                return List.of(m.t("k.dil"));
            }
            default -> { // Yardım, bilinmeyen komutlar üzerinden de gösterilir.
                List<String> c = new ArrayList<>();
                c.add(m.t("d.baslik", Surum.AD));
                c.addAll(Arrays.asList(m.t("k.yardim").split("\n")));
                return c;
            }
        }
    }

    /** Komut adı ve seçenek adlarının tamamlanması. */
    public static List<String> tamamla(String[] a) {
        // Only the Turkish subcommand and option names are offered, though komut also accepts
        // English aliases.
        if (a.length <= 1)
            return filtre(a.length == 0 ? "" : a[0], "durum", "seviye", "guven",
                    "affet", "kayit", "isim", "mcbot", "dil", "test");
        if (a.length == 2) {
            return switch (a[0].toLowerCase(Locale.ROOT)) {
                case "seviye" -> filtre(a[1], "düşük", "normal", "sıkı");
                case "isim", "mcbot" -> filtre(a[1], "ac", "kapat");
                case "dil" -> filtre(a[1], "tr", "en");
                default -> List.of();
            };
        }
        return List.of();
    }

    private static List<String> filtre(String bas, String... secenek) {
        List<String> c = new ArrayList<>();
        // Only the typed prefix is lowercased; the options are compared as written.
        for (String s : secenek) if (s.startsWith(bas.toLowerCase(Locale.ROOT))) c.add(s);
        return c;
    }

    private String acik(boolean b) { return m.t(b ? "acik" : "kapali"); }

    private static Boolean acKapat(String s) {
        if (s == null) return null;
        return switch (s.toLowerCase(Locale.ROOT)) {
            // Accepts the Turkish spellings with or without 'ç' and the English "on"/"off";
            // anything else gives null and an error reply.
            case "ac", "aç", "on" -> true;
            case "kapat", "off" -> false;
            default -> null;
        };
    }

    // Kalıcı durum
    private void yukle() {
        // Without a file the defaults stay, and the constructor writes them out.
        if (!Files.exists(dosya)) return;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dosya, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            log.accept("antibot.properties okunamadı: " + e.getMessage());
            return;
        }
        // Unknown level or language values are ignored and the current values kept.
        Seviye s = Seviye.bul(p.getProperty("seviye"));
        if (s != null) this.seviye = s;
        Mesajlar d = Mesajlar.bul(p.getProperty("dil"));
        if (d != null) this.m = d;
        // Any value other than "false", ignoring case, leaves the module on.
        this.isimKontrolu = !"false".equalsIgnoreCase(p.getProperty("isim-kontrolu", "true").trim());
        this.mcbot = !"false".equalsIgnoreCase(p.getProperty("mcbot-modulu", "true").trim());
        liste(p.getProperty("guvenilir"), guvenilir);
        liste(p.getProperty("banli"), banli);
        for (String anahtar : p.stringPropertyNames()) {
            if (!anahtar.startsWith("mcbot.")) continue;
            try {
                // substring(6) removes the "mcbot." prefix; entries whose values are not integers
                // are skipped.
                mcbotSayac.put(anahtar.substring(6), Integer.parseInt(p.getProperty(anahtar).trim()));
            } catch (NumberFormatException ignored) {}
        }
    }

    private static void liste(String deger, Set<String> hedef) {
        if (deger == null) return;
        for (String s : deger.split(",")) {
            // Entries are trimmed and lowercased so they match the lowercased keys used at
            // runtime.
            if (!s.isBlank()) hedef.add(s.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** Önce geçici dosyaya yazılır, sonra asıl dosyanın yerine taşınır. */
    public synchronized void kaydet() {
        StringBuilder b = new StringBuilder();
        b.append("# VoidGuard ").append(Surum.AD).append(" - Ornek Yapimci tarafından yapılmıştır (MIT)\n")
                .append("# seviye: dusuk | normal | siki      dil: tr | en\n")
                .append("# Değiştirirken sunucu kapalı olsun ya da /antibot komutlarını kullanın.\n");
        satir(b, "seviye", seviye.name().toLowerCase(Locale.ROOT));
        satir(b, "dil", m.kod());
        satir(b, "isim-kontrolu", String.valueOf(isimKontrolu));
        satir(b, "mcbot-modulu", String.valueOf(mcbot));
        // Copied into a TreeSet so trusted entries are written sorted.
        satir(b, "guvenilir", String.join(",", new TreeSet<>(guvenilir)));
        satir(b, "banli", String.join(",", banli));
        for (Map.Entry<String, Integer> e : new TreeMap<>(mcbotSayac).entrySet())
            satir(b, "mcbot." + e.getKey(), String.valueOf(e.getValue()));
        try {
            // Writing to a sibling file first means the real file is replaced whole and is never
            // left half-written.
            Path gecici = dosya.resolveSibling("antibot.properties.tmp");
            try (Writer w = Files.newBufferedWriter(gecici, StandardCharsets.UTF_8)) {
                w.write(b.toString());
            }
            try {
                // An atomic replace is tried first, with a plain replace if the file system does
                // not support it.
                Files.move(gecici, dosya, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(gecici, dosya, StandardCopyOption.REPLACE_EXISTING);
            }
            kirli = false;
        } catch (IOException e) {
            log.accept("antibot.properties yazılamadı: " + e.getMessage());
        }
    }

    private static void satir(StringBuilder b, String anahtar, String deger) {
        // Backslashes are doubled because Properties.load reads them as escapes; this keeps them
        // intact on reload.
        b.append(anahtar).append('=').append(deger.replace("\\", "\\\\")).append('\n');
    }
}
