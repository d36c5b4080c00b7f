/*
 * Resolves the colors, drawables and display strings that depend on the current skin, with static
 * methods and no fields. Most getters read BurnApp.getSkinStyle(): when it is 1 they look in the
 * folder from getSkinDirectory for a named PNG and/or a text file holding a color string, and fall
 * back to a bundled resource when that file is missing or cannot be parsed; otherwise they pick a
 * bundled resource, sometimes chosen by BurnApp.getSkinId(). Text files go through readSkinColor
 * or readSkinFile and images through Drawable.createFromPath, mostly via loadDrawableFromPath with
 * its retry. Because nothing is cached, each call reopens and reparses the skin files.
 */
package jb.activity.mbook.business.setting.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.obvino.util.DensityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.PreferenceUtils;

/**
 * 功能：加载皮肤资源
 */
public class SkinResourceLoader {


    /**
     * Maps a skin id to a SkinInfo without looking at the skin style: id 1 gets SkinInfo(1, 0,
     * skin_type_02 string), and any other id, including 0 and negative values, gets SkinInfo(0, 0,
     * skin_type_01 string).
     */
    public static SkinInfo buildSkinType(Resources resources, int storeSkinId) {
        switch (storeSkinId) {
            case 1:
                return new SkinInfo(1, 0, resources.getString(R.string.skin_type_02));
        }

        return new SkinInfo(0, 0, resources.getString(R.string.skin_type_01));
    }

    /**
     * Starts from the skin_type_01 string so that a failed file read still returns a readable
     * name; only the file branch can fail.
     */
    public static String getSkinName(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        String name = context.getString(R.string.skin_type_01);
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            try {
                // readSkinFile keeps only lines starting with "name=" and strips that key, so a
                // line "name=Blue" yields "Blue"; if several lines match, their values are joined
                // with no separator, and with no matching line the result is the empty string, not
                // the default name.
                name = readSkinFile(folderPath + "info.txt", "utf-8", "name=");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Built-in skins: id 1 selects skin_type_02, every other id falls to the default
            // string already assigned above.
            switch (storeSkinId) {
                case 1:
                    name = context.getString(R.string.skin_type_02);
                    break;
                default:
                    name = context.getString(R.string.skin_type_01);
                    break;
            }
        }
        return name;
    }

    /**
     * Returns the toolbar background in three tiers for a file skin: bg_toolbar.png as an image,
     * else the color in bg_toolbar.txt, else the bundled topview_color; built-in skins always get
     * topview_color.
     */
    public static Drawable getToolbarBackground(Context context) {

        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_toolbar";
            // loadDrawableFromPath returns null both when the file is absent and when decoding
            // fails twice, so either case drops to the text-file color.
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                try {
                    // A null prefix makes readSkinColor join every line of the file, so the file
                    // should hold exactly one color string such as "#3366CC"; a second line would
                    // be appended to the first and make Color.parseColor throw.
                    int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    background = context.getResources().getDrawable(R.color.topview_color);
                }
            }
        } else {
            background = context.getResources().getDrawable(R.color.topview_color);
        }

        return background;


    }

    /**
     * Produces the toolbar color as six lowercase hex digits without "#" or alpha, via toHexColor.
     * Unlike getToolbarBackground it reads only bg_toolbar.txt and never the PNG.
     */
    public static String getToolbarColor(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_toolbar";
            int color;
            try {
                color = readSkinColor(bitPath + ".txt", "utf-8", null);
            } catch (Exception e) {

                e.printStackTrace();

                // Falls back to the same bundled topview_color that built-in skins use, so the
                // returned format is identical on both paths.
                return toHexColor(context.getResources().getColor(R.color.topview_color));

            }
            return toHexColor(color);
        } else {
            return toHexColor(context.getResources().getColor(R.color.topview_color));
        }


    }


    /**
     * Bookshelf background: the file skin tries an image, then a color file, then the bundled
     * bg_bookshelf_skin_02 drawable; built-in skins get a plain color from R.color.white. The
     * Activity parameter is not read here.
     */
    public static Drawable getBookshelfBackground(Activity activity, Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_bookshelf";
            // On API 19 (KITKAT) and newer the base name switches to bg_bookshelf_19, and both the
            // .png and .txt lookups below use that switched name, so a skin folder for those
            // devices needs files with the _19 suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //4.4及以上版本做相对应的处理
                bitPath = folderPath + "bg_bookshelf_19";
            }
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                int color = 0;
                try {
                    color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    background = context.getResources().getDrawable(R.drawable.bg_bookshelf_skin_02);

                }

            }
        } else {
            background = new ColorDrawable(context.getResources().getColor(R.color.white));
        }

        return background;


    }

    /**
     * Loads an image file, retrying once after System.gc() if the first attempt throws any
     * Throwable, which includes OutOfMemoryError while decoding a large bitmap. Returns null when
     * the file does not exist, cannot be decoded, or both attempts throw; callers rely on that
     * null to move to their next fallback.
     */
    private static Drawable loadDrawableFromPath(String pathName) {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromPath(pathName);
        } catch (Throwable e) {
            // Catching Throwable rather than Exception is what lets an OutOfMemoryError reach this
            // retry instead of ending the call.
            try {
                System.gc();
                drawable = Drawable.createFromPath(pathName);
            } catch (Throwable error) {
                // Second failure: request another collection and leave drawable null, so no error
                // escapes to the caller.
                System.gc();

            }
        }
        return drawable;

    }

    /**
     * Unselected tab label color. A file skin reads cl_tabbarcolornormal.txt and falls back to
     * tab_bottom_text_unsel_02; built-in skins pick _02 for id 1 and _01 for any other id.
     */
    public static int getTabBarTextNormalColor(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        int color;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "cl_tabbarcolornormal";
            try {
                color = readSkinColor(bitPath + ".txt", "utf-8", null);
            } catch (Exception e) {

                e.printStackTrace();
                color = context.getResources().getColor(R.color.tab_bottom_text_unsel_02);
            }

        } else {
            switch (storeSkinId) {
                case 1:
                    color = context.getResources().getColor(R.color.tab_bottom_text_unsel_02);
                    break;
                default:
                    color = context.getResources().getColor(R.color.tab_bottom_text_unsel_01);
                    break;
            }
        }

        return color;


    }

    /**
     * Selected tab label color, following the same pattern as getTabBarTextNormalColor with
     * cl_tabbarcolorselected.txt.
     */
    public static int getTabBarTextSelectedColor(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        int color;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "cl_tabbarcolorselected";
            try {
                color = readSkinColor(bitPath + ".txt", "utf-8", null);
            } catch (Exception e) {

                e.printStackTrace();
                color = context.getResources().getColor(R.color.tab_bottom_text_sel_02);
            }

        } else {
            // Built-in id 1 uses tab_bottom_text_sel_02; every other id uses txt_blue_light rather
            // than a _01 variant.
            switch (storeSkinId) {
                case 1:
                    color = context.getResources().getColor(R.color.tab_bottom_text_sel_02);
                    break;
                default:
                    color = context.getResources().getColor(R.color.txt_blue_light);
                    break;
            }

        }

        return color;


    }

    /**
     * Pager background: bg_pager.png, then bg_pager.txt, then the platform color
     * android.R.color.white, which is also what built-in skins get.
     */
    public static Drawable getPagerBackground(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_pager";
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                try {
                    int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    background = context.getResources().getDrawable
                            (android.R.color.white);
                }
            }


        } else {
            background = context.getResources().getDrawable
                    (android.R.color.white);
        }

        return background;


    }

    /**
     * Background for the pager tag, same three-tier lookup on bg_pagertag; the bundled fallback is
     * the color resource tab_text_sel, loaded as a drawable.
     */
    public static Drawable getPagerTagBackground(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_pagertag";
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                try {
                    int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    background = context.getResources().getDrawable
                            (R.color.tab_text_sel);
                }
            }


        } else {
            background = context.getResources().getDrawable
                    (R.color.tab_text_sel);
        }

        return background;


    }


    /**
     * Unselected pager text color from cl_pagertextcolornormal.txt; both the failure path and
     * built-in skins use the platform android.R.color.black.
     */
    public static int getPagerTextNormalColor(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        int color;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "cl_pagertextcolornormal";
            try {
                color = readSkinColor(bitPath + ".txt", "utf-8", null);
            } catch (Exception e) {

                e.printStackTrace();
                color = context.getResources().getColor(android.R.color.black);
            }

        } else {
            color = context.getResources().getColor(android.R.color.black);

        }

        return color;


    }

    /**
     * Selected pager text color from cl_pagertextcolorselected.txt, with tab_text_sel as both the
     * failure and built-in value.
     */
    public static int getPagerTextSelectedColor(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        int color;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "cl_pagertextcolorselected";
            try {
                color = readSkinColor(bitPath + ".txt", "utf-8", null);
            } catch (Exception e) {

                e.printStackTrace();
                color = context.getResources().getColor(R.color.tab_text_sel);
            }

        } else {
            color = context.getResources().getColor(R.color.tab_text_sel);

        }

        return color;


    }

    /**
     * Default book cover. Only an image file is tried here, with no .txt color tier, and the
     * fallback is the same bundled drawable as for built-in skins. The density value is computed
     * but not used in the result.
     */
    public static Drawable getDefaultBookCoverDrawable(Context context) {

        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable defaultCover;
        float density;
        density = context.getResources().getDisplayMetrics().density;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "ic_bookcover_default";


            defaultCover = loadDrawableFromPath(bitPath + ".png");
            if (defaultCover == null) {
                defaultCover = context.getResources().getDrawable(R.drawable.ic_bookcover_default_skin_02);
            }
        } else {
            defaultCover = context.getResources().getDrawable(R.drawable.ic_bookcover_default_skin_02);

        }
        return defaultCover;


    }


    /**
     * Default banner image, following the same image-only lookup as getDefaultBookCoverDrawable
     * with ic_banner_default.png.
     */
    public static Drawable getDefaultBannerDrawable(Context context) {


        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable defaultBanner;
        float density = context.getResources().getDisplayMetrics().density;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "ic_banner_default";
            defaultBanner = loadDrawableFromPath(bitPath + ".png");
            if (defaultBanner == null) {
                defaultBanner = context.getResources().getDrawable(R.drawable.ic_banner_default_skin_02);
            }
        } else {
            defaultBanner = context.getResources().getDrawable(R.drawable.ic_banner_default_skin_02);

        }

        return defaultBanner;


    }

    /**
     * Search icon with a pressed state. A file skin needs both ic_sreach_normal.png and
     * ic_sreach_pressed.png; if either is missing the bundled ic_sreach_skin_02 is returned whole,
     * so the two states never mix a skin image with a bundled one.
     */
    public static Drawable getSearchDrawable(Context context) {


        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable searchDrawable;
        float density = context.getResources().getDisplayMetrics().density;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "ic_sreach_normal";
            String bitPathPressed = folderPath + "ic_sreach_pressed";
            // These two loads call Drawable.createFromPath directly rather than
            // loadDrawableFromPath, so they get no garbage-collect retry.
            Drawable normal = Drawable.createFromPath(bitPath + ".png");
            Drawable preessed = Drawable.createFromPath(bitPathPressed + ".png");
            if (normal == null || preessed == null) {
                searchDrawable = context.getResources().getDrawable(R.drawable.ic_sreach_skin_02);
                return searchDrawable;
            }
            StateListDrawable drawable = new StateListDrawable();

            // StateListDrawable picks the first entry whose state set matches, and the empty set
            // matches any state; the pressed entry must therefore be added before the empty one,
            // or the normal image would always win.
            drawable.addState(new int[]{android.R.attr.state_pressed}, preessed);
            drawable.addState(new int[]{}, normal);

            searchDrawable = drawable;

        } else {
            searchDrawable = context.getResources().getDrawable(R.drawable.ic_sreach_skin_02);

        }

        return searchDrawable;
    }

    /**
     * Import screen background: bg_import.png, then bg_import.txt, then import_bg_color_01.
     * Built-in skins choose import_bg_color_02 for id 1 and import_bg_color_01 for others.
     */
    public static Drawable getImportBackground(Context context) {
        Drawable background;
        int skinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_import";
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                try {
                    int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    background = context.getResources().getDrawable
                            (R.color.import_bg_color_01);
                }
            }

        } else {
            switch (skinId) {
                case 1:
                    background = context.getResources().getDrawable(R.color.import_bg_color_02);
                    break;
                default:
                    background = context.getResources().getDrawable(R.color.import_bg_color_01);
                    break;
            }

        }


        return background;
    }

    /**
     * Text colors for the import tabs as a ColorStateList built from keyed lines in one file, for
     * example "normal=#555555" and "selected=#FF8800". If either key is missing or unparsable the
     * bundled color_import_tab_skin_2 list is used instead of a half-built one.
     */
    public static ColorStateList getImportTextColorStateList(Context context) {
        ColorStateList colorStateList;
        int skinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "cl_importtextcolor";
            try {
                // Both colors come from cl_importtextcolor.txt, which is opened once for each key.
                int normalColor = readSkinColor(bitPath + ".txt", "utf-8", "normal=");
                int color[] = {
                        readSkinColor(bitPath + ".txt", "utf-8", "selected="),
                        normalColor
                };
                // Same first-match rule as StateListDrawable: the selected spec comes first and
                // the empty spec last as the default; each row of states lines up by index with
                // the color array above.
                int[][] states = {{android.R.attr.state_selected}, {}};
                colorStateList = new ColorStateList(states, color);
            } catch (Exception e) {

                e.printStackTrace();
                colorStateList = context.getResources().getColorStateList(R.color.color_import_tab_skin_2);

            }

        } else {
            // Both cases resolve to color_import_tab_skin_2, so built-in skins get the same list
            // whatever their id.
            switch (skinId) {
                case 1:
                    colorStateList = context.getResources().getColorStateList(R.color.color_import_tab_skin_2);
                    break;
                default:
                    colorStateList = context.getResources().getColorStateList(R.color.color_import_tab_skin_2);
                    break;
            }

        }


        return colorStateList;
    }

    /**
     * Left import-tab background with a selected state. A file skin needs both
     * bg_importleft_normal.png and bg_importleft_selected.png, else it returns
     * bg_import_intelligent_skin_2; built-in skins choose _2 for id 1 and _1 for others.
     */
    public static Drawable getImportIntelligentDrawable(Context context) {
        Drawable importIntelligentDrawable;
        int skin_id = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String normalPath = folderPath + "bg_importleft_normal";
            String selectedPath = folderPath + "bg_importleft_selected";
            Drawable normal = Drawable.createFromPath(normalPath + ".png");
            Drawable selected = Drawable.createFromPath(selectedPath + ".png");
            if (normal == null || selected == null) {
                importIntelligentDrawable = context.getResources().getDrawable(R.drawable.bg_import_intelligent_skin_2);
                return importIntelligentDrawable;
            }
            StateListDrawable importIntelligentDrawables = new StateListDrawable();
            // Selected entry is added before the catch-all empty state set so it can ever match.
            importIntelligentDrawables.addState(new int[]{android.R.attr.state_selected}, selected);
            importIntelligentDrawables.addState(new int[]{}, normal);

            importIntelligentDrawable = importIntelligentDrawables;
        } else {
            switch (skin_id) {
                case 1:
                    importIntelligentDrawable = context.getResources().getDrawable(R.drawable.bg_import_intelligent_skin_2);
                    break;
                default:
                    importIntelligentDrawable = context.getResources().getDrawable(R.drawable.bg_import_intelligent_skin_1);
                    break;
            }

        }

        return importIntelligentDrawable;
    }

    /**
     * Right import-tab background, the mirror of getImportIntelligentDrawable using the
     * bg_importright_* files and the bg_import_custom_skin_* resources.
     */
    public static Drawable getImportCustomDrawable(Context context) {
        Drawable importCustomDrawable;
        int skin_id = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String normalPath = folderPath + "bg_importright_normal";
            String selectedPath = folderPath + "bg_importright_selected";
            Drawable normal = Drawable.createFromPath(normalPath + ".png");
            Drawable selected = Drawable.createFromPath(selectedPath + ".png");
            // Either image missing returns the bundled _2 drawable whole rather than a state list
            // with one state filled.
            if (normal == null || selected == null) {
                importCustomDrawable = context.getResources().getDrawable(R.drawable.bg_import_custom_skin_2);
                return importCustomDrawable;
            }
            StateListDrawable importCustomDrawables = new StateListDrawable();
            importCustomDrawables.addState(new int[]{android.R.attr.state_selected}, selected);
            importCustomDrawables.addState(new int[]{}, normal);

            importCustomDrawable = importCustomDrawables;
        } else {
            switch (skin_id) {
                case 1:
                    importCustomDrawable = context.getResources().getDrawable(R.drawable.bg_import_custom_skin_2);
                    break;
                default:
                    importCustomDrawable = context.getResources().getDrawable(R.drawable.bg_import_custom_skin_1);
                    break;
            }

        }

        return importCustomDrawable;
    }

    /**
     * Note title background: bg_note.png, then bg_note.txt, then the bundled color
     * bg_note_title_skin_02, which built-in skins also get.
     */
    public static Drawable getNoteBackground(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_note";
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                try {
                    int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    background = context.getResources().getDrawable(R.color.bg_note_title_skin_02);

                }
            }
        } else {
            background = context.getResources().getDrawable(R.color.bg_note_title_skin_02);
        }

        return background;
    }

    /**
     * Background for the finished-reading view, same three-tier file lookup on bg_finishread.
     */
    public static Drawable getFinishReadBackground(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_finishread";
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                try {
                    int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    // The file-skin fallback is the color bg_note_title_skin_02, while built-in
                    // skins get the separate bg_finishread_skin_02 drawable below.
                    background = context.getResources().getDrawable(R.color.bg_note_title_skin_02);

                }
            }
        } else {
            background = context.getResources().getDrawable(R.drawable.bg_finishread_skin_02);
        }

        return background;
    }

    /**
     * Dot indicator image: ic_dot.png for a file skin, else the bundled ic_dot_skin_02.
     */
    public static Drawable getDotDrawable(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable defaultDot;
        float density = context.getResources().getDisplayMetrics().density;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "ic_dot";
            defaultDot = loadDrawableFromPath(bitPath + ".png");
            if (defaultDot == null) {
                defaultDot = context.getResources().getDrawable(R.drawable.ic_dot_skin_02);
            }
        } else {
            defaultDot = context.getResources().getDrawable(R.drawable.ic_dot_skin_02);

        }

        return defaultDot;


    }


    /**
     * Returns five bottom-tab icons in a fixed order: shelf, shop, discover, sort, account. Skin
     * id and style are read but do not change the result.
     */
    public static ArrayList<Drawable> getTabIconsNormal(Context context) {
        ArrayList<Drawable> tabIconDrawables = new ArrayList<Drawable>();
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();

        float density = context.getResources().getDisplayMetrics().density;
        // the same icons are used for every skin
        Drawable[] drawables = new Drawable[]{
                context.getResources().getDrawable(R.drawable.ico_main_tab_shelf_normal),
                context.getResources().getDrawable(R.drawable.ico_main_tab_shop_normal),
                context.getResources().getDrawable(R.drawable.ico_main_tab_discover_normal),
                context.getResources().getDrawable(R.drawable.ico_main_tab_sort_normal),
                context.getResources().getDrawable(R.drawable.ico_main_tab_account_normal)};

        // Each call builds a new list holding the five drawables in array order.
        for (Drawable drawable : drawables) {
            tabIconDrawables.add(drawable);
        }
        return tabIconDrawables;


    }

    /**
     * Selected counterparts of getTabIconsNormal, in the same order, so index i in one list and
     * index i in the other name the same tab.
     */
    public static ArrayList<Drawable> getTabIconsSelected(Context context) {
        ArrayList<Drawable> tabIconDrawables = new ArrayList<Drawable>();
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();

        float density = context.getResources().getDisplayMetrics().density;
        // the same icons are used for every skin
        Drawable[] drawables = new Drawable[]{
                context.getResources().getDrawable(R.drawable.ico_main_tab_shelf_selected),
                context.getResources().getDrawable(R.drawable.ico_main_tab_shop_selected),
                context.getResources().getDrawable(R.drawable.ico_main_tab_discover_selected),
                context.getResources().getDrawable(R.drawable.ico_main_tab_sort_selected),
                context.getResources().getDrawable(R.drawable.ico_main_tab_account_selected)};

        for (Drawable drawable : drawables) {
            tabIconDrawables.add(drawable);
        }

        return tabIconDrawables;


    }

    /**
     * Bookshelf top-view background: image, then color file, then a ColorDrawable built from
     * topview_color.
     */
    public static Drawable getTopViewBackground(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_book_shelf_top_view";
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                try {
                    int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                    background = new ColorDrawable(color);
                } catch (Exception e) {

                    e.printStackTrace();
                    background = new ColorDrawable(context.getResources().getColor(R.color.topview_color));

                }
            }
        } else {
            background = new ColorDrawable(context.getResources().getColor(R.color.topview_color));
        }

        return background;
    }

    /**
     * Select-all control for batch mode. A file skin draws an oval outline whose stroke color
     * comes from the .txt file; no fill color is set, so only the ring is painted. Any failure
     * gives the bundled mb_shape_bookshelf_adlldelete.
     */
    public static Drawable getBatchSelectAllBackground(Context context) {
        Drawable background;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_book_shelf_batchallselect_view_normal";
            try {
                int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                final GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                // setUseLevel(false) keeps the shape drawn in full regardless of the drawable's
                // level.
                drawable.setUseLevel(false);
                drawable.setCornerRadius(DensityUtil.dpToPx(context, 2));
                // Stroke width is 2 dp passed through DensityUtil.dpToPx, drawn in the skin color.
                drawable.setStroke(DensityUtil.dpToPx(context, 2), color);
                background = drawable;
            } catch (Exception e) {
                e.printStackTrace();
                background = context.getResources().getDrawable(R.drawable.mb_shape_bookshelf_adlldelete);
            }
        } else {
            background = context.getResources().getDrawable(R.drawable.mb_shape_bookshelf_adlldelete);
        }
        return background;
    }

    /**
     * Checked marker for batch selection, an image-only lookup whose path already carries the .png
     * suffix and which loads through Drawable.createFromPath without the retry wrapper.
     */
    public static Drawable getBatchSelectedDrawable(Context context) {
        Drawable background;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_book_shelf_batchallselect_view_selected.png";
            background = Drawable.createFromPath(bitPath);
            if (background == null) {
                background = context.getResources().getDrawable(R.drawable.mb_bookshelf_bacth_seleced);
            }
        } else {
            background = context.getResources().getDrawable(R.drawable.mb_bookshelf_bacth_seleced);
        }
        return background;
    }

    /**
     * OK button of the delete dialog as a pressed/normal state list of 6 dp rounded rectangles.
     * Each state's fill comes from its own .txt file; if either read fails, the method returns the
     * bundled mb_pop_button_left_selector at once, so partial skin colors are never combined with
     * defaults.
     */
    public static Drawable getDeleteDialogOkButton(Context context) {
        Drawable background = null;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String nornalPath = folderPath + "cl_deletedialog_ok_button_normal";
            String presssedPath = folderPath + "cl_deletedialog_ok_button_pressed";
            int normalColor = 0;
            try {
                // The normal color is read first; a failure here returns before any drawable is
                // built.
                normalColor = readSkinColor(nornalPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();


                return context.getResources().getDrawable(R.drawable.mb_pop_button_left_selector);
            }
            final GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            normalDrawable.setColor(normalColor);

            int selectedColor = 0;
            try {
                // The second file is read only after the first succeeds, and a failure here
                // discards the normal drawable already built.
                selectedColor = readSkinColor(presssedPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();


                return context.getResources().getDrawable(R.drawable.mb_pop_button_left_selector);
            }
            final GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            pressedDrawable.setColor(selectedColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // Pressed first, empty state set last as the default, following StateListDrawable's
            // first-match rule.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
            background = stateListDrawable;

        } else {
            background = context.getResources().getDrawable(R.drawable.mb_pop_button_left_selector);
        }
        return background;
    }

    /**
     * Cancel button of the delete dialog, the same two-file, two-state construction as the OK
     * button, falling back to mb_pop_button_right_selector.
     */
    public static Drawable getDeleteDialogCancelButton(Context context) {
        Drawable background = null;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String nornalPath = folderPath + "cl_deletedialog_cancel_button_normal";
            String presssedPath = folderPath + "cl_deletedialog_cancel_button_pressed";
            int normalColor = 0;
            try {
                normalColor = readSkinColor(nornalPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();


                return context.getResources().getDrawable(R.drawable.mb_pop_button_right_selector);
            }
            final GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            normalDrawable.setColor(normalColor);

            int selectedColor = 0;
            try {
                selectedColor = readSkinColor(presssedPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();


                return context.getResources().getDrawable(R.drawable.mb_pop_button_right_selector);
            }
            final GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            pressedDrawable.setColor(selectedColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
            background = stateListDrawable;

        } else {
            background = context.getResources().getDrawable(R.drawable.mb_pop_button_right_selector);
        }
        return background;
    }

    /**
     * Delete button in batch mode, same two-file construction from
     * cl_batchdelete_delete_button_normal.txt and _pressed.txt.
     */
    public static Drawable getBatchDeleteButton(Context context) {

        Drawable background = null;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String nornalPath = folderPath + "cl_batchdelete_delete_button_normal";
            String presssedPath = folderPath + "cl_batchdelete_delete_button_pressed";
            int normalColor = 0;
            try {
                normalColor = readSkinColor(nornalPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();


                // The file-skin fallback is mb_bookshelf_batch_delete_selector, while built-in
                // skins get a different drawable, selector_bg_red_corner_5.
                return context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_delete_selector);
            }
            final GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            normalDrawable.setColor(normalColor);

            int selectedColor = 0;
            try {
                selectedColor = readSkinColor(presssedPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();


                return context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_delete_selector);
            }
            final GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            pressedDrawable.setColor(selectedColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
            background = stateListDrawable;

        } else {
            background = context.getResources().getDrawable(R.drawable.selector_bg_red_corner_5);

        }

        return background;
    }

    /**
     * Cancel button in batch mode, same two-file construction; here the file-skin fallback and the
     * built-in drawable are the same mb_bookshelf_batch_cancel_selector.
     */
    public static Drawable getBatchCancelButton(Context context) {
        Drawable background = null;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String nornalPath = folderPath + "cl_batchdelete_cancel_button_normal";
            String presssedPath = folderPath + "cl_batchdelete_cancel_button_pressed";
            int normalColor = 0;
            try {
                normalColor = readSkinColor(nornalPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();
                return context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_cancel_selector);
            }
            final GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            normalDrawable.setColor(normalColor);

            int selectedColor = 0;
            try {
                selectedColor = readSkinColor(presssedPath + ".txt", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();


                return context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_cancel_selector);
            }
            final GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            pressedDrawable.setColor(selectedColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
            background = stateListDrawable;
        } else {
            background = context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_cancel_selector);
        }
        return background;
    }

    /**
     * Text color for the batch cancel button. Fallbacks are literal color strings parsed on each
     * call rather than resources.
     */
    public static int getBatchCancelTextColor(Context context) {
        int color;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "cl_batchdelete_cancel_button_text";
            try {
                color = readSkinColor(bitPath + ".txt", "utf-8", null);

            } catch (Exception e) {
                e.printStackTrace();
                color = Color.parseColor("#257FB5");
            }

        } else {
            // This literal has eight hex digits, which Color.parseColor reads as alpha followed by
            // red, green and blue.
            color = Color.parseColor("#f1fd4d7f");
        }
        return color;


    }

    /**
     * Scan button background from one file holding two keyed lines, "normal=" and "selected="; the
     * selected value is used for the pressed state. The file is opened twice, once per key, and a
     * failure on either key returns mb_personcenter_exit_selector.
     */
    public static Drawable getScanButtonBackground(Context context) {
        Drawable background;
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "cl_import_scan_button_bg";
            int normal = 0;
            int presslected = 0;
            try {
                normal = readSkinColor(bitPath + ".txt", "utf-8", "normal=");
                presslected = readSkinColor(bitPath + ".txt", "utf-8", "selected=");

            } catch (Exception e) {
                e.printStackTrace();
                return context.getResources().getDrawable(R.drawable.mb_personcenter_exit_selector);
            }

            final GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            normalDrawable.setColor(normal);

            final GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(DensityUtil.dpToPx(context, 6));
            pressedDrawable.setColor(presslected);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // Pressed before the empty default state, as in the other state lists here.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
            background = stateListDrawable;

        } else {
            background = context.getResources().getDrawable(R.drawable.selector_bg_red_corner_5);
        }

        return background;
    }

    /**
     * Read-experience background. A file skin tries bg_read_experience.png, then a file with the
     * same name and no extension, then a top-right to bottom-left gradient from the "tr=" and
     * "bl=" keys in the .txt file, and finally a fixed two-color gradient.
     */
    public static Drawable getReadExperienceBackground(Context context) {
        int storeSkinId = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        Drawable background;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_read_experience";
            background = loadDrawableFromPath(bitPath + ".png");
            if (background == null) {
                // Second image attempt uses the bare base name, so an image saved without an
                // extension is still found.
                background = loadDrawableFromPath(bitPath);
                if (background == null) {
                    try {
                        // Both colors come from bg_read_experience.txt, opened once per key; for
                        // example lines "tr=#112233" and "bl=#445566" give a gradient running from
                        // the first color at the top right to the second at the bottom left.
                        int trColor = readSkinColor(bitPath + ".txt", "utf-8", "tr=");
                        int blColor = readSkinColor(bitPath + ".txt", "utf-8", "bl=");

                        return new GradientDrawable(
                                GradientDrawable.Orientation.TR_BL,
                                new int[]{trColor,
                                        blColor});
                    } catch (Exception e) {

                        e.printStackTrace();
                        return new GradientDrawable(
                                GradientDrawable.Orientation.TR_BL,
                                new int[]{
                                        0xFF099CF0,
                                        0xFF00A6CA});
                    }
                } else {
                    // This branch is reached only when the extensionless image loaded; a PNG found
                    // on the first attempt instead drops through to the final return below.
                    return background;
                }
            }
        } else {
            // Built-in id 1 returns the same fixed gradient used as the file-skin fallback; other
            // ids build the gradient from the two read_experience_*_01 color resources.
            switch (storeSkinId) {
                case 1:
                    return new GradientDrawable(
                            GradientDrawable.Orientation.TR_BL,
                            new int[]{
                                    0xFF099CF0,
                                    0xFF00A6CA});
                default:
                    background = new GradientDrawable(
                            GradientDrawable.Orientation.TR_BL,
                            new int[]{
                                    context.getResources().getColor(R.color.read_experience_tr_color_01),
                                    context.getResources().getColor(R.color.read_experience_bl_color_01)});
                    break;
            }
        }

        return background;
    }

    /**
     * Empty-list image: ic_no_data.png for a file skin, otherwise mb_have_no_record; the switch
     * has only a default case, so every built-in id gets the same image.
     */
    public static Drawable getNoDataDrawable(Context context) {
        Drawable noDataDrawable;
        int skin_id = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "ic_no_data";
            noDataDrawable = loadDrawableFromPath(bitPath + ".png");
            if (noDataDrawable == null) {
                noDataDrawable = context.getResources().getDrawable(R.drawable.mb_have_no_record);
            }
        } else {
            switch (skin_id) {
                default:
                    noDataDrawable = context.getResources().getDrawable(R.drawable.mb_have_no_record);
                    break;
            }

        }

        return noDataDrawable;
    }

    /**
     * No-network image, the same pattern as getNoDataDrawable with ic_no_net.png and mb_login_owe.
     */
    public static Drawable getNoNetDrawable(Context context) {
        Drawable noNetDrawable;
        int skin_id = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "ic_no_net";
            noNetDrawable = loadDrawableFromPath(bitPath + ".png");
            if (noNetDrawable == null) {
                noNetDrawable = context.getResources().getDrawable(R.drawable.mb_login_owe);
            }
        } else {
            switch (skin_id) {
                default:
                    noNetDrawable = context.getResources().getDrawable(R.drawable.mb_login_owe);
                    break;
            }

        }

        return noNetDrawable;
    }

    /**
     * Shelf menu item background. A file skin supplies only the pressed image; the normal state is
     * a ColorDrawable from R.color.nullcolor, and a missing pressed image returns
     * mb_bookshelf_slidemenu_item_bg.
     */
    public static Drawable getShelfMenuItemBackground(Context context) {
        Drawable backgroundResource;
        int skin_id = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        float density = context.getResources().getDisplayMetrics().density;
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_shelf_menu_item_pressed";
            Drawable normal = new ColorDrawable(context.getResources().getColor(R.color.nullcolor));
            Drawable selected = Drawable.createFromPath(bitPath + ".png");
            if (selected == null) {
                backgroundResource = context.getResources().getDrawable(R.drawable.mb_bookshelf_slidemenu_item_bg);
            } else {
                StateListDrawable backgroundResources = new StateListDrawable();
                // Pressed image first, then the nullcolor drawable for every other state.
                backgroundResources.addState(new int[]{android.R.attr.state_pressed}, selected);
                backgroundResources.addState(new int[]{}, normal);

                backgroundResource = backgroundResources;
            }

        } else {
            switch (skin_id) {
                default:
                    backgroundResource = context.getResources().getDrawable(R.drawable.mb_bookshelf_slidemenu_item_bg);
                    break;
            }

        }

        return backgroundResource;
    }

    /**
     * Menu divider. A file skin recolors the bundled divider shape with the color from
     * bg_shelf_menu_item_divider.txt; if that read fails, the shape keeps its bundled color and no
     * error is reported.
     */
    public static Drawable getDividerDrawable(Context context) {
        Drawable drawable;
        int skin_id = BurnApp.getSkinId();
        int skinStyle = BurnApp.getSkinStyle();
        if (skinStyle == 1) {
            String folderPath = getSkinDirectory(context);
            String bitPath = folderPath + "bg_shelf_menu_item_divider";
            // mutate() gives this drawable its own state, so the setColor call below does not
            // change other drawables loaded from the same resource.
            drawable = context.getResources().getDrawable(R.drawable.mb_slidemenu_horizontal_divider_shape).mutate();
            // The cast requires mb_slidemenu_horizontal_divider_shape to inflate to a
            // GradientDrawable, as a shape resource does.
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            try {
                int color = readSkinColor(bitPath + ".txt", "utf-8", null);
                gradientDrawable.setColor(color);
            } catch (Exception e) {

            }
        } else {
            // Built-in id 1 uses the bundled shape unchanged; all other ids get a ColorDrawable
            // parsed from an eight-digit ARGB string.
            switch (skin_id) {
                case 1:
                    drawable = context.getResources().getDrawable(R.drawable.mb_slidemenu_horizontal_divider_shape);
                    break;
                default:
                    drawable = new ColorDrawable(Color.parseColor("#1Affffff"));
                    break;
            }

        }

        return drawable;
    }

    /**
     * Builds the skin folder path as the app files directory, then "/Skin/", then the folder name
     * from PreferenceUtils, ending in a separator so callers can append bare file names such as
     * "bg_toolbar.png".
     */
    public static String getSkinDirectory(Context context) {
        return context.getFilesDir().getPath() + "/Skin/" +
                PreferenceUtils.getOnlineSkinDir(context) + File.separator;
    }

    /**
     * Reads a text file in the given charset. With a null or empty prefix, every line is returned
     * followed by "\n"; otherwise only lines starting with the prefix are kept, with the prefix
     * removed and no separator between them. For example, a file with "id=7" and "name=Ocean" read
     * with "name=" returns "Ocean". Read and charset errors are thrown to the caller.
     */
    public static String readSkinFile(String path, String charsetName, String prefix) throws FileNotFoundException,
            UnsupportedEncodingException, IOException {
        FileInputStream fis = new FileInputStream(path);

        InputStreamReader isr = new InputStreamReader(fis, charsetName);

        BufferedReader br = new BufferedReader(isr);

        String line = "";

        StringBuffer sb = new StringBuffer("");


        while ((line = br.readLine()) != null) {
            // A null or empty prefix means take the whole file; an empty string would otherwise
            // match every line through startsWith.
            if (prefix == null || "".equals(prefix)) {
                sb.append(line);
                sb.append("\n");
            } else {
                if (line.startsWith(prefix)) {
                    // replace removes every occurrence of the prefix in the line, not only the
                    // leading one, so "name=a name=b" becomes "a b".
                    sb.append(line.replace(prefix, ""));
                }
            }

        }
        // Closing the BufferedReader also closes the InputStreamReader and FileInputStream it
        // wraps.
        br.close();
        return sb.toString();
    }

    /**
     * Formats a color int as RRGGBB in lowercase hex with no "#" and no alpha. For example,
     * 0xFF0A1B2C gives red 0x0a, whose toHexString is "a" and is padded to "0a", so the result is
     * "0a1b2c".
     */
    public static String toHexColor(int color) {
        String hexColorRed = Integer.toHexString(Color.red(color));
        // Integer.toHexString drops leading zeros, so any channel below 16 yields one digit and
        // needs a "0" added to keep six characters in total.
        if (hexColorRed.length() < 2) {
            hexColorRed = "0" + hexColorRed;
        }
        String hexColorGreen = Integer.toHexString(Color.green(color));
        if (hexColorGreen.length() < 2) {
            hexColorGreen = "0" + hexColorGreen;
        }
        String hexColorBlue = Integer.toHexString(Color.blue(color));
        if (hexColorBlue.length() < 2) {
            hexColorBlue = "0" + hexColorBlue;
        }
        return hexColorRed + hexColorGreen + hexColorBlue;

    }

    /**
     * Reads a color string from a file and parses it with Color.parseColor. It uses the same line
     * selection as readSkinFile, except that whole-file reads join lines with no newline, so the
     * file should hold one line such as "#FF3366CC" or "#3366CC". Text that parseColor rejects,
     * including an empty result when no line matches the prefix, throws IllegalArgumentException,
     * which every caller here catches to fall back to a bundled value.
     */
    public static int readSkinColor(String path, String charsetName, String prefix) throws FileNotFoundException,
            UnsupportedEncodingException, IOException {
        FileInputStream fis = new FileInputStream(path);

        InputStreamReader isr = new InputStreamReader(fis, charsetName);

        BufferedReader br = new BufferedReader(isr);

        String line = "";

        StringBuffer sb = new StringBuffer("");


        while ((line = br.readLine()) != null) {
            // Without a prefix, lines are appended with no separator, so trailing text on a later
            // line becomes part of the color string.
            if (prefix == null || "".equals(prefix)) {
                sb.append(line);
            } else {
                if (line.startsWith(prefix)) {
                    sb.append(line.replace(prefix, ""));
                }
            }

        }
        br.close();
        // Color.parseColor accepts "#RRGGBB", which it gives full alpha, and "#AARRGGBB", plus a
        // fixed set of color names.
        return Color.parseColor(sb.toString());
    }

}
