/*
 * Turns bracketed face names in message text into inline pictures. A regex finds each bracketed
 * token, a static name-to-drawable table decides whether it is a face, and an image span is laid
 * over each match. The same sorted table is offered read-only through faces(), so a face picker
 * and replaceFace share one list of names.
 */
package com.ralsarex.mobile72.ah.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralsarex.mobile72.ah.R;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in message text. A face is written as its name in square brackets, the name being
 * the part of the drawable name between "face_" and "_thumb": "[good]" shows
 * R.drawable.face_good_thumb. Brackets holding any other text stay as they are.
 */
public class FaceUtils {

    /**
     * Only lowercase letters and digits between the brackets can match, so "[Good]" or "[ok!]" is
     * never looked up, and a face name added with other characters would not be found.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[([a-z0-9]+)\\]");

    /** Every face by name, sorted, so a face panel keeps one order. */
    private static final Map<String, Integer> FACES = new TreeMap<String, Integer>();

    static {
        // Each key must match the middle of its drawable name exactly and use only characters the
        // pattern accepts. A new face needs both the drawable and a line here.
        FACES.put("88", R.drawable.face_88_thumb);
        FACES.put("angrya", R.drawable.face_angrya_thumb);
        FACES.put("bba", R.drawable.face_bba_thumb);
        FACES.put("bingo", R.drawable.face_bingo_thumb);
        FACES.put("bobotiaopi", R.drawable.face_bobotiaopi_thumb);
        FACES.put("bs2", R.drawable.face_bs2_thumb);
        FACES.put("bs", R.drawable.face_bs_thumb);
        FACES.put("bz", R.drawable.face_bz_thumb);
        FACES.put("chrishat", R.drawable.face_chrishat_thumb);
        FACES.put("christree", R.drawable.face_christree_thumb);
        FACES.put("ciya", R.drawable.face_ciya_thumb);
        FACES.put("cj", R.drawable.face_cj_thumb);
        FACES.put("clock", R.drawable.face_clock_thumb);
        FACES.put("come", R.drawable.face_come_thumb);
        FACES.put("cool", R.drawable.face_cool_thumb);
        FACES.put("crazya", R.drawable.face_crazya_thumb);
        FACES.put("cza", R.drawable.face_cza_thumb);
        FACES.put("dizzya", R.drawable.face_dizzya_thumb);
        FACES.put("fuyun", R.drawable.face_fuyun_thumb);
        FACES.put("geili", R.drawable.face_geili_thumb);
        FACES.put("good", R.drawable.face_good_thumb);
        FACES.put("gza", R.drawable.face_gza_thumb);
        FACES.put("h", R.drawable.face_h_thumb);
        FACES.put("hatea", R.drawable.face_hatea_thumb);
        FACES.put("hearta", R.drawable.face_hearta_thumb);
        FACES.put("heia", R.drawable.face_heia_thumb);
        FACES.put("horse2", R.drawable.face_horse2_thumb);
        FACES.put("hsa", R.drawable.face_hsa_thumb);
        FACES.put("hufen", R.drawable.face_hufen_thumb);
        FACES.put("j", R.drawable.face_j_thumb);
        FACES.put("k", R.drawable.face_k_thumb);
        FACES.put("kbsa", R.drawable.face_kbsa_thumb);
        FACES.put("kelian", R.drawable.face_kelian_thumb);
        FACES.put("kl", R.drawable.face_kl_thumb);
        FACES.put("lazu", R.drawable.face_lazu_thumb);
        FACES.put("ldln", R.drawable.face_ldln_thumb);
        FACES.put("liwu", R.drawable.face_liwu_thumb);
        FACES.put("lovea", R.drawable.face_lovea_thumb);
        FACES.put("lundunaohuo", R.drawable.face_lundunaohuo_thumb);
        FACES.put("m", R.drawable.face_m_thumb);
        FACES.put("mb", R.drawable.face_mb_thumb);
        FACES.put("money", R.drawable.face_money_thumb);
        FACES.put("nm", R.drawable.face_nm_thumb);
        FACES.put("no", R.drawable.face_no_thumb);
        FACES.put("ok", R.drawable.face_ok_thumb);
        FACES.put("otm", R.drawable.face_otm_thumb);
        FACES.put("panda", R.drawable.face_panda_thumb);
        FACES.put("qq", R.drawable.face_qq_thumb);
        FACES.put("rabbit", R.drawable.face_rabbit_thumb);
        FACES.put("sad", R.drawable.face_sad_thumb);
        FACES.put("sada", R.drawable.face_sada_thumb);
        FACES.put("sb", R.drawable.face_sb_thumb);
        FACES.put("shamea", R.drawable.face_shamea_thumb);
        FACES.put("shoutao", R.drawable.face_shoutao_thumb);
        FACES.put("sk", R.drawable.face_sk_thumb);
        FACES.put("sleepa", R.drawable.face_sleepa_thumb);
        FACES.put("sleepya", R.drawable.face_sleepya_thumb);
        FACES.put("smilea", R.drawable.face_smilea_thumb);
        FACES.put("snow", R.drawable.face_snow_thumb);
        FACES.put("sw", R.drawable.face_sw_thumb);
        FACES.put("sweata", R.drawable.face_sweata_thumb);
        FACES.put("t", R.drawable.face_t_thumb);
        FACES.put("tootha", R.drawable.face_tootha_thumb);
        FACES.put("totoyouai", R.drawable.face_totoyouai_thumb);
        FACES.put("tza", R.drawable.face_tza_thumb);
        FACES.put("vw", R.drawable.face_vw_thumb);
        FACES.put("weijin", R.drawable.face_weijin_thumb);
        FACES.put("wennuanmaozi", R.drawable.face_wennuanmaozi_thumb);
        FACES.put("wg", R.drawable.face_wg_thumb);
        FACES.put("wq", R.drawable.face_wq_thumb);
        FACES.put("x", R.drawable.face_x_thumb);
        FACES.put("xx2", R.drawable.face_xx2_thumb);
        FACES.put("y", R.drawable.face_y_thumb);
        FACES.put("ye", R.drawable.face_ye_thumb);
        FACES.put("yellowmood", R.drawable.face_yellowmood_thumb);
        FACES.put("yhh", R.drawable.face_yhh_thumb);
        FACES.put("yw", R.drawable.face_yw_thumb);
        FACES.put("yx", R.drawable.face_yx_thumb);
        FACES.put("z2", R.drawable.face_z2_thumb);
        FACES.put("zhh", R.drawable.face_zhh_thumb);
        FACES.put("zy", R.drawable.face_zy_thumb);
        FACES.put("zz2", R.drawable.face_zz2_thumb);
    }

    /** The faces by name (the text between the brackets), sorted by name. */
    public static Map<String, Integer> faces() {
        // A read-only view over the shared map, so callers cannot change which tokens replaceFace
        // knows.
        return Collections.unmodifiableMap(FACES);
    }

    /**
     * The text with every known face token replaced by its picture (an ImageSpan over the
     * token). Null gives an empty text.
     */
    public static CharSequence replaceFace(Context context, String text) {
        if (text == null) {
            return "";
        }
        // The characters of each token stay in the text under the span; only their drawing is
        // replaced by the picture.
        SpannableString result = new SpannableString(text);
        Matcher m = FACE_PATTERN.matcher(text);
        // find resumes after each match, so in "[abc][good]" the unknown "[abc]" is skipped and
        // only "[good]" gets a picture. In "[[good]" the match starts at the second bracket.
        while (m.find()) {
            Integer resId = FACES.get(m.group(1));
            if (resId == null) {
                continue;
            }
            // The drawable is loaded once per match, so a text with many faces reads the resource
            // that many times.
            Drawable d = context.getResources().getDrawable(resId);
            // ImageSpan draws the drawable within its bounds, so without setting them to the
            // intrinsic size the picture would have no size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // ALIGN_BOTTOM lines the picture up with the bottom of the line, and
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the token outside the span.
            result.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The result is a new SpannableString even when no face was found.
        return result;
    }
}
