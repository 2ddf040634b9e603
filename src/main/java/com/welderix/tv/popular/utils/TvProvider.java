/*
 * Supplies two fixed catalogues of playlist sources, each entry a DoubleString pairing a readable
 * label with an .m3u URL on the iptv-org GitHub Pages site. Language playlists are built once in
 * the constructor, and getTvs hands out that same list on every call. Category playlists are
 * rebuilt from scratch each time getCategs runs. No network access or parsing happens here: the
 * class only stores URL text, and any download or playlist reading is left to whoever uses the
 * returned lists.
 */
package com.welderix.tv.popular.utils;

import com.welderix.tv.popular.Entities.DoubleString;

import java.util.ArrayList;
import java.util.List;

public class TvProvider {

    /**
     * Filled once by the constructor with 72 language entries and never reassigned afterwards, so
     * its contents last for the life of this instance.
     */
    private List<DoubleString> tvs;
    /**
     * Stays null until the first getCategs call, then holds whichever list the latest call built;
     * the class itself never reads it back.
     */
    private List<DoubleString> categs;

    /**
     * Entries are added in alphabetical order of their labels, and ArrayList keeps insertion
     * order, so index 0 is Akan and the last index, 71, is Yue Chinese.
     */
    public TvProvider() {
        tvs = new ArrayList<>();
        // Each URL follows the pattern languages/<three-letter code>.m3u; the label Akan maps to
        // aka, for example. Adding a language means adding a label together with its matching code
        // in this same pattern.
        tvs.add(new DoubleString("Akan","https://iptv-org.github.io/iptv/languages/aka.m3u"));
        tvs.add(new DoubleString("Albanian","https://iptv-org.github.io/iptv/languages/sqi.m3u"));
        tvs.add(new DoubleString("Amharic","https://iptv-org.github.io/iptv/languages/amh.m3u"));
        tvs.add(new DoubleString("Arabic","https://iptv-org.github.io/iptv/languages/ara.m3u"));
        tvs.add(new DoubleString("Armenian","https://iptv-org.github.io/iptv/languages/hye.m3u"));
        tvs.add(new DoubleString("Azerbaijani","https://iptv-org.github.io/iptv/languages/aze.m3u"));
        tvs.add(new DoubleString("Basque","https://iptv-org.github.io/iptv/languages/eus.m3u"));
        tvs.add(new DoubleString("Bengali","https://iptv-org.github.io/iptv/languages/ben.m3u"));
        tvs.add(new DoubleString("Bosnian","https://iptv-org.github.io/iptv/languages/bos.m3u"));
        tvs.add(new DoubleString("Bulgarian","https://iptv-org.github.io/iptv/languages/bul.m3u"));
        tvs.add(new DoubleString("Burmese","https://iptv-org.github.io/iptv/languages/mya.m3u"));
        tvs.add(new DoubleString("Catalan","https://iptv-org.github.io/iptv/languages/cat.m3u"));
        // Chinese (zho) and the later Mandarin, Min Nan and Yue entries (cmn, nan, yue) are four
        // distinct entries with four distinct URLs; the list performs no merging or duplicate
        // checks.
        tvs.add(new DoubleString("Chinese","https://iptv-org.github.io/iptv/languages/zho.m3u"));
        tvs.add(new DoubleString("Croatian","https://iptv-org.github.io/iptv/languages/hrv.m3u"));
        tvs.add(new DoubleString("Czech","https://iptv-org.github.io/iptv/languages/ces.m3u"));
        tvs.add(new DoubleString("Danish","https://iptv-org.github.io/iptv/languages/dan.m3u"));
        tvs.add(new DoubleString("Dutch","https://iptv-org.github.io/iptv/languages/nld.m3u"));
        tvs.add(new DoubleString("English","https://iptv-org.github.io/iptv/languages/eng.m3u"));
        tvs.add(new DoubleString("Estonian","https://iptv-org.github.io/iptv/languages/est.m3u"));
        tvs.add(new DoubleString("Faroese","https://iptv-org.github.io/iptv/languages/fao.m3u"));
        tvs.add(new DoubleString("Finnish","https://iptv-org.github.io/iptv/languages/fin.m3u"));
        tvs.add(new DoubleString("French","https://iptv-org.github.io/iptv/languages/fra.m3u"));
        tvs.add(new DoubleString("Galician","https://iptv-org.github.io/iptv/languages/glg.m3u"));
        tvs.add(new DoubleString("Georgian","https://iptv-org.github.io/iptv/languages/kat.m3u"));
        tvs.add(new DoubleString("German","https://iptv-org.github.io/iptv/languages/deu.m3u"));
        tvs.add(new DoubleString("Hebrew","https://iptv-org.github.io/iptv/languages/heb.m3u"));
        tvs.add(new DoubleString("Hindi","https://iptv-org.github.io/iptv/languages/hin.m3u"));
        tvs.add(new DoubleString("Hungarian","https://iptv-org.github.io/iptv/languages/hun.m3u"));
        tvs.add(new DoubleString("Icelandic","https://iptv-org.github.io/iptv/languages/isl.m3u"));
        tvs.add(new DoubleString("Indonesian","https://iptv-org.github.io/iptv/languages/ind.m3u"));
        tvs.add(new DoubleString("Italian","https://iptv-org.github.io/iptv/languages/ita.m3u"));
        tvs.add(new DoubleString("Japanese","https://iptv-org.github.io/iptv/languages/jpn.m3u"));
        tvs.add(new DoubleString("Javanese","https://iptv-org.github.io/iptv/languages/jav.m3u"));
        tvs.add(new DoubleString("Kazakh","https://iptv-org.github.io/iptv/languages/kaz.m3u"));
        tvs.add(new DoubleString("Khmer","https://iptv-org.github.io/iptv/languages/khm.m3u"));
        tvs.add(new DoubleString("Kinyarwanda","https://iptv-org.github.io/iptv/languages/kin.m3u"));
        tvs.add(new DoubleString("Korean","https://iptv-org.github.io/iptv/languages/kor.m3u"));
        tvs.add(new DoubleString("Kurdish","https://iptv-org.github.io/iptv/languages/kur.m3u"));
        tvs.add(new DoubleString("Lao","https://iptv-org.github.io/iptv/languages/lao.m3u"));
        tvs.add(new DoubleString("Latvian","https://iptv-org.github.io/iptv/languages/lav.m3u"));
        tvs.add(new DoubleString("Luxembourgish","https://iptv-org.github.io/iptv/languages/ltz.m3u"));
        tvs.add(new DoubleString("Macedonian","https://iptv-org.github.io/iptv/languages/mkd.m3u"));
        // Labels may carry qualifiers in parentheses, as here and for Modern Greek; they are plain
        // display text and play no part in building the URL.
        tvs.add(new DoubleString("Malay (macrolanguage)","https://iptv-org.github.io/iptv/languages/msa.m3u"));
        tvs.add(new DoubleString("Malayalam","https://iptv-org.github.io/iptv/languages/mal.m3u"));
        tvs.add(new DoubleString("Mandarin Chinese","https://iptv-org.github.io/iptv/languages/cmn.m3u"));
        tvs.add(new DoubleString("Min Nan Chinese","https://iptv-org.github.io/iptv/languages/nan.m3u"));
        tvs.add(new DoubleString("Modern Greek (1453-)","https://iptv-org.github.io/iptv/languages/ell.m3u"));
        tvs.add(new DoubleString("Mongolian","https://iptv-org.github.io/iptv/languages/mon.m3u"));
        tvs.add(new DoubleString("Norwegian BokmÃ¥l","https://iptv-org.github.io/iptv/languages/nob.m3u"));
        tvs.add(new DoubleString("Persian","https://iptv-org.github.io/iptv/languages/fas.m3u"));
        tvs.add(new DoubleString("Polish","https://iptv-org.github.io/iptv/languages/pol.m3u"));
        tvs.add(new DoubleString("Portuguese","https://iptv-org.github.io/iptv/languages/por.m3u"));
        tvs.add(new DoubleString("Pushto","https://iptv-org.github.io/iptv/languages/pus.m3u"));
        tvs.add(new DoubleString("Romanian","https://iptv-org.github.io/iptv/languages/ron.m3u"));
        tvs.add(new DoubleString("Russian","https://iptv-org.github.io/iptv/languages/rus.m3u"));
        tvs.add(new DoubleString("Serbian","https://iptv-org.github.io/iptv/languages/srp.m3u"));
        tvs.add(new DoubleString("Sinhala","https://iptv-org.github.io/iptv/languages/sin.m3u"));
        tvs.add(new DoubleString("Slovak","https://iptv-org.github.io/iptv/languages/slk.m3u"));
        tvs.add(new DoubleString("Slovenian","https://iptv-org.github.io/iptv/languages/slv.m3u"));
        tvs.add(new DoubleString("Somali","https://iptv-org.github.io/iptv/languages/som.m3u"));
        tvs.add(new DoubleString("Spanish","https://iptv-org.github.io/iptv/languages/spa.m3u"));
        tvs.add(new DoubleString("Swedish","https://iptv-org.github.io/iptv/languages/swe.m3u"));
        tvs.add(new DoubleString("Tagalog","https://iptv-org.github.io/iptv/languages/tgl.m3u"));
        tvs.add(new DoubleString("Tamil","https://iptv-org.github.io/iptv/languages/tam.m3u"));
        tvs.add(new DoubleString("Thai","https://iptv-org.github.io/iptv/languages/tha.m3u"));
        tvs.add(new DoubleString("Turkish","https://iptv-org.github.io/iptv/languages/tur.m3u"));
        tvs.add(new DoubleString("Turkmen","https://iptv-org.github.io/iptv/languages/tuk.m3u"));
        tvs.add(new DoubleString("Ukrainian","https://iptv-org.github.io/iptv/languages/ukr.m3u"));
        tvs.add(new DoubleString("Urdu","https://iptv-org.github.io/iptv/languages/urd.m3u"));
        tvs.add(new DoubleString("Vietnamese","https://iptv-org.github.io/iptv/languages/vie.m3u"));
        tvs.add(new DoubleString("Western Frisian","https://iptv-org.github.io/iptv/languages/fry.m3u"));
        // No entries are loaded at run time, so the constructor always yields the same 72 items in
        // the same order.
        tvs.add(new DoubleString("Yue Chinese","https://iptv-org.github.io/iptv/languages/yue.m3u"));
    }

    /**
     * Returns the live list built by the constructor rather than a copy, so a caller that adds,
     * removes or reorders entries changes what every later getTvs call on this instance returns.
     */
    public List<DoubleString> getTvs(){
        return tvs;
    }

    /**
     * Allocates a new list of 26 entries on every call, so lists returned by earlier calls are
     * separate from later ones and changes to one never show up in another, unlike with getTvs.
     */
    public List<DoubleString> getCategs(){
        // Reassigning the field here drops the earlier category list this instance held; callers
        // that kept a reference to it still hold that old list object.
        categs = new ArrayList<>();
        // Category labels end in a slash that their URLs lack. The URL segment is the label
        // lowercased with the slash removed, so Auto/ becomes categories/auto.m3u.
        categs.add(new DoubleString("Auto/","https://iptv-org.github.io/iptv/categories/auto.m3u"));
        categs.add(new DoubleString("Business/","https://iptv-org.github.io/iptv/categories/business.m3u"));
        categs.add(new DoubleString("Comedy/","https://iptv-org.github.io/iptv/categories/comedy.m3u"));
        categs.add(new DoubleString("Documentary/","https://iptv-org.github.io/iptv/categories/documentary.m3u"));
        categs.add(new DoubleString("Education/","https://iptv-org.github.io/iptv/categories/education.m3u"));
        categs.add(new DoubleString("Entertainment/","https://iptv-org.github.io/iptv/categories/entertainment.m3u"));
        categs.add(new DoubleString("Family/","https://iptv-org.github.io/iptv/categories/family.m3u"));
        categs.add(new DoubleString("Fashion/","https://iptv-org.github.io/iptv/categories/fashion.m3u"));
        categs.add(new DoubleString("General/","https://iptv-org.github.io/iptv/categories/general.m3u"));
        categs.add(new DoubleString("Health/","https://iptv-org.github.io/iptv/categories/health.m3u"));
        categs.add(new DoubleString("History/","https://iptv-org.github.io/iptv/categories/history.m3u"));
        categs.add(new DoubleString("Hobby/","https://iptv-org.github.io/iptv/categories/hobby.m3u"));
        categs.add(new DoubleString("Kids/","https://iptv-org.github.io/iptv/categories/kids.m3u"));
        categs.add(new DoubleString("Legislative/","https://iptv-org.github.io/iptv/categories/legislative.m3u"));
        categs.add(new DoubleString("Lifestyle/","https://iptv-org.github.io/iptv/categories/lifestyle.m3u"));
        categs.add(new DoubleString("Local/","https://iptv-org.github.io/iptv/categories/local.m3u"));
        categs.add(new DoubleString("Movies/","https://iptv-org.github.io/iptv/categories/movies.m3u"));
        categs.add(new DoubleString("Music/","https://iptv-org.github.io/iptv/categories/music.m3u"));
        categs.add(new DoubleString("News/","https://iptv-org.github.io/iptv/categories/news.m3u"));
        categs.add(new DoubleString("Religious/","https://iptv-org.github.io/iptv/categories/religious.m3u"));
        categs.add(new DoubleString("Shop/","https://iptv-org.github.io/iptv/categories/shop.m3u"));
        categs.add(new DoubleString("Sport/","https://iptv-org.github.io/iptv/categories/sport.m3u"));
        categs.add(new DoubleString("Travel/","https://iptv-org.github.io/iptv/categories/travel.m3u"));
        categs.add(new DoubleString("Weather/","https://iptv-org.github.io/iptv/categories/weather.m3u"));
        // XXX/ sits in alphabetical order like the entries above it and is always included; the
        // method offers no filtering, so any limit on which categories are shown would have to be
        // applied to the returned list.
        categs.add(new DoubleString("XXX/","https://iptv-org.github.io/iptv/categories/xxx.m3u"));
        // Other/ is appended last rather than in its alphabetical position, so it always ends up
        // at index 25, after every named category.
        categs.add(new DoubleString("Other/","https://iptv-org.github.io/iptv/categories/other.m3u"));
        // The returned reference is the same object now stored in categs, so changing it also
        // changes the field until the next call replaces it.
        return categs;
    }

}
