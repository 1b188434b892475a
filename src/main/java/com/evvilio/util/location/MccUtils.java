/*
 * Maps three-digit mobile country codes to lowercase two-letter country codes through one fixed
 * in-memory table held by a single enum constant. The table is filled once, when the enum is
 * initialized. Both static getISO overloads read it through INSTANCE. Unknown codes give null
 * rather than an error, and since the map field is public and a plain HashMap, other code can
 * still change it.
 */
package com.evvilio.util.location;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据mcc获取国别码
 *
 */
public enum MccUtils {
    /**
     * The only constant. The enum form gives one shared instance that the JVM creates on first
     * use, so the table below is built once.
     */
    INSTANCE;

    /**
     * This is double-brace initialization: an anonymous HashMap subclass whose instance
     * initializer runs the put calls below in order. When a key appears twice, the later put
     * replaces the earlier value.
     */
    public Map<String, String> mcc2Iso = new HashMap<String, String>() {{
        put("412", "af");
        put("276", "al");
        put("603", "dz");
        put("544", "as");
        put("213", "ad");
        put("631", "ao");
        put("365", "ai");
        put("344", "ag");
        put("722", "ar");
        put("283", "am");
        put("363", "aw");
        put("505", "au");
        put("232", "at");
        put("400", "az");
        put("364", "bs");
        put("426", "bh");
        put("470", "bd");
        put("342", "bb");
        put("257", "by");
        put("206", "be");
        put("702", "bz");
        put("616", "bj");
        put("350", "bm");
        put("402", "bt");
        put("736", "bo");
        put("218", "ba");
        put("652", "bw");
        put("724", "br");
        put("348", "vg");
        put("528", "bn");
        put("284", "bg");
        put("613", "bf");
        put("642", "bi");
        put("456", "kh");
        put("624", "cm");
        put("302", "ca");
        put("625", "cv");
        put("346", "ky");
        put("623", "cf");
        put("622", "td");
        put("730", "cl");
        put("460", "cn");
        // Several codes share one value: 460 and 461 both give "cn", so going from value back to
        // code is not unique.
        put("461", "cn");
        put("732", "co");
        put("654", "km");
        put("629", "cg");
        put("548", "ck");
        put("712", "cr");
        put("612", "ci");
        put("219", "hr");
        put("368", "cu");
        put("362", "cw");
        put("280", "cy");
        put("230", "cz");
        put("630", "cd");
        put("238", "dk");
        put("638", "dj");
        put("366", "dm");
        put("370", "do");
        put("514", "tl");
        put("740", "ec");
        put("602", "eg");
        put("706", "sv");
        put("627", "gq");
        put("657", "er");
        put("248", "ee");
        put("636", "et");
        put("750", "fk");
        put("288", "fo");
        put("542", "fj");
        put("244", "fi");
        put("208", "fr");
        put("742", "gf");
        put("547", "pf");
        put("628", "ga");
        put("607", "gm");
        put("282", "ge");
        put("262", "de");
        put("620", "gh");
        put("266", "gi");
        put("202", "gr");
        put("290", "gl");
        put("352", "gd");
        put("340", "gp");
        put("535", "gu");
        put("704", "gt");
        put("611", "gn");
        put("632", "gw");
        put("738", "gy");
        put("372", "ht");
        put("708", "hn");
        put("454", "hk");
        put("216", "hu");
        put("274", "is");
        put("404", "in");
        // 404, 405 and 406 all resolve to "in".
        put("405", "in");
        put("406", "in");
        put("510", "id");
        put("432", "ir");
        put("418", "iq");
        put("272", "ie");
        put("425", "il");
        put("222", "it");
        put("338", "jm");
        put("441", "jp");
        put("440", "jp");
        put("416", "jo");
        put("401", "kz");
        put("639", "ke");
        put("545", "ki");
        put("467", "kp");
        put("450", "kr");
        put("419", "kw");
        put("437", "kg");
        put("457", "la");
        put("247", "lv");
        put("415", "lb");
        put("651", "ls");
        put("618", "lr");
        put("606", "ly");
        put("295", "li");
        put("246", "lt");
        put("270", "lu");
        put("455", "mo");
        put("294", "mk");
        put("646", "mg");
        put("650", "mw");
        put("502", "my");
        put("472", "mv");
        put("610", "ml");
        put("278", "mt");
        put("551", "mh");
        // Key "340" was already put as "gp" above. This put replaces it, so getISO("340") returns
        // "mq".
        put("340", "mq");
        put("609", "mr");
        put("617", "mu");
        put("334", "mx");
        put("550", "fm");
        put("259", "md");
        put("212", "mc");
        put("428", "mn");
        put("297", "me");
        put("354", "ms");
        put("604", "ma");
        put("643", "mz");
        put("414", "mm");
        put("649", "na");
        put("536", "nr");
        put("429", "np");
        put("204", "nl");
        put("546", "nc");
        put("530", "nz");
        put("710", "ni");
        put("614", "ne");
        put("621", "ng");
        put("555", "nu");
        put("534", "mp");
        put("242", "no");
        put("422", "om");
        put("410", "pk");
        put("552", "pw");
        // Key "425" was put earlier as "il". This later put replaces it, so a lookup of 425
        // returns "ps".
        put("425", "ps");
        put("714", "pa");
        put("537", "pg");
        put("744", "py");
        put("716", "pe");
        put("515", "ph");
        put("260", "pl");
        put("268", "pt");
        put("330", "pr");
        put("427", "qa");
        put("647", "re");
        put("226", "ro");
        put("250", "ru");
        put("635", "rw");
        put("356", "kn");
        put("358", "lc");
        put("308", "pm");
        put("360", "vc");
        put("549", "ws");
        put("292", "sm");
        put("626", "st");
        put("420", "sa");
        put("608", "sn");
        put("220", "rs");
        put("633", "sc");
        put("619", "sl");
        put("525", "sg");
        put("231", "sk");
        put("293", "si");
        put("540", "sb");
        put("637", "so");
        put("655", "za");
        put("214", "es");
        put("413", "lk");
        put("634", "sd");
        put("746", "sr");
        put("653", "sz");
        put("240", "se");
        put("228", "ch");
        put("417", "sy");
        put("466", "tw");
        put("436", "tj");
        put("640", "tz");
        put("520", "th");
        put("615", "tg");
        put("539", "to");
        put("374", "tt");
        put("605", "tn");
        put("286", "tr");
        put("438", "tm");
        put("376", "tc");
        put("641", "ug");
        put("255", "ua");
        put("424", "ae");
        // 424, 430 and 431 all resolve to "ae", just as 234 and 235 below both give "gb".
        put("430", "ae");
        put("431", "ae");
        put("235", "gb");
        put("234", "gb");
        // The seven codes 310 through 316 all map to "us".
        put("310", "us");
        put("311", "us");
        put("312", "us");
        put("313", "us");
        put("314", "us");
        put("315", "us");
        put("316", "us");
        put("332", "vi");
        put("748", "uy");
        put("434", "uz");
        put("541", "vu");
        put("225", "va");
        put("734", "ve");
        put("452", "vn");
        put("543", "wf");
        put("421", "ye");
        put("645", "zm");
        put("648", "zw");
    }};

    /**
     * This is an exact string match with no trimming or padding, so " 460" or "0460" returns null.
     * A null argument also returns null, because HashMap accepts a null key and holds no such
     * entry.
     */
    public static String getISO(String mccString) {
        return INSTANCE.mcc2Iso.get(mccString);
    }

    /**
     * Integer.toString adds no leading zeros, which works because every key here starts with a
     * non-zero digit. For example, 460 becomes "460" and returns "cn", while 42 or a negative
     * value finds no key and returns null.
     */
    public static String getISO(int mccInt) {
        return INSTANCE.mcc2Iso.get(Integer.toString(mccInt));
    }
}
