/*
 * Loads day and night reader themes from the asset theme.xml, and per-theme color maps from
 * color_maps.xml, into one process-wide instance, then picks the active theme from the global skin
 * setting. getInstance builds the instance once and then calls loadCurrentTheme, which calls
 * getInstance again, finds the stored instance and hands the chosen theme to MeasureTool. The
 * constructor must load themes before color maps, because loadColorMaps attaches maps to themes it
 * finds through getTheme. When no theme matches the requested id, findOrCreateTheme falls back and
 * writes the fallback's styleMode back into ReaderConfig.
 */
package com.jb.reader.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;

import com.obvino.GlobalVar;
import com.obvino.prefs.LocalSettings;
import com.jb.book.config.ReaderConfig;
import com.jb.book.theme.ReaderTheme;
import com.jb.page.MeasureTool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 主题
 * 
 * 
 */
public class ThemeManager {

	/**
	 * Base folder for theme files on external storage; the constructor creates its icon subfolder
	 * and clears the .td files in it.
	 */
	public static String themeDir = Environment.getExternalStorageDirectory()
			+ "/ObviNo/ReadTheme";

	/**
	 * 日间主题集合
	 */
	public ArrayList<ReaderTheme> dayThemes;

	/**
	 * 夜间主题集合
	 */
	public ArrayList<ReaderTheme> nightThemes;

	/**
	 * 自定义字体模板.
	 */
	public Typeface typeface;

	/**
	 * Set once by getInstance; until then getCurrentTheme returns null.
	 */
	private static ThemeManager instance = null;

	private ThemeManager(Activity activity) {

		this.dayThemes = new ArrayList<ReaderTheme>();
		this.nightThemes = new ArrayList<ReaderTheme>();

		// The field is always null at this point in the constructor, so the default normal
		// typeface is always assigned here.
		if (this.typeface == null) {
			this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		}

		// 提前创建目录

		createIconDir();

		// Every file ending in ".td" in themeDir is deleted each time the instance is built.
		// listFiles returns null when the folder is missing or unreadable, which is why the result
		// is checked before the loop.
		File[] f = new File(themeDir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".td")) {
					return true;
				}
				return false;
			}
		});

		if (f != null) {
			for (File tmp : f) {
				tmp.delete();
			}
		}

		// 加载配置文件.
		this.loadThemesFromXml(activity);
		this.loadColorMaps(activity);
	}

	/**
	 * 得到默认实例.
	 * 
	 * @param activity
	 *            应用上下文.
	 * @return 主题管理器.
	 */
	public static ThemeManager getInstance(Activity activity) {
		if (instance == null) {
			// The instance must be stored before loadCurrentTheme runs, since that method calls
			// getInstance again; with a null instance the two calls would recurse without end.
			instance = new ThemeManager(activity);
			ReaderTheme theme = loadCurrentTheme(activity);
			MeasureTool.getInstance().setPageLoader(theme);
		}
		return instance;
	}

	private void createIconDir() {
		// Any exception is swallowed, so a folder that cannot be created is simply left missing.
		try {
			File file = new File(themeDir + File.separator + "icon");
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the current ReaderConfig.turnMode and animationMode as dayThemeId and nightThemeId
	 * before the lookup, so a fallback made by findOrCreateTheme is not reflected in the saved
	 * ids. skinSetting 1 selects the night list keyed by animationMode; any other value selects
	 * the day list keyed by turnMode. For example, skinSetting 1 with animationMode 3 looks for
	 * the night theme whose styleMode is 3, and the result's background is then applied to the
	 * activity.
	 */
	public static ReaderTheme loadCurrentTheme(Activity activity) {
		LocalSettings.getInstance().putInt("dayThemeId",
				ReaderConfig.turnMode);
		LocalSettings.getInstance().putInt("nightThemeId",
				ReaderConfig.animationMode);
		// 皮肤设置为 1 时使用夜间主题
		int mTheme = GlobalVar.skinSetting == 1 ? 1 : 0;
		int id = mTheme == 0 ? ReaderConfig.turnMode
				: ReaderConfig.animationMode;

		ReaderTheme locak = ThemeManager.getInstance(activity)
				.findOrCreateTheme(mTheme, id);
		locak.applyBackground(activity);
		return locak;
	}

	/**
	 * Uses the same selection as loadCurrentTheme, but applies no background and never creates the
	 * instance.
	 */
	public static ReaderTheme getCurrentTheme() {
		LocalSettings.getInstance().putInt("dayThemeId",
				ReaderConfig.turnMode);
		LocalSettings.getInstance().putInt("nightThemeId",
				ReaderConfig.animationMode);
		// 皮肤设置为 1 时使用夜间主题
		int mTheme = GlobalVar.skinSetting == 1 ? 1 : 0;
		int id = mTheme == 0 ? ReaderConfig.turnMode
				: ReaderConfig.animationMode;
		return instance != null ? instance.findOrCreateTheme(mTheme, id)
				: (ReaderTheme) null;
	}

	/**
	 * 查找或创建主题.
	 * 
	 * @param mode
	 *            日间夜间模式(0 日间, 1 夜间).
	 * @param id
	 *            主题id
	 * @return 主题
	 */
	public ReaderTheme findOrCreateTheme(final int mode, final int id) {
		// A mode other than 0 or 1 returns null. Example: day styleModes 1 and 2 with id 5 returns
		// the theme with styleMode 1 and sets turnMode to 1. With an empty list a fresh
		// ReaderTheme(1) is returned but not added to the list, so each such call yields a new
		// object.
		ReaderTheme result = null;
		if (mode == 0) {
			// 查找已有.
			for (ReaderTheme theme : this.dayThemes) {
				if (theme.styleMode == id) {
					result = theme;
					break;
				}
			}
			if (result == null) {
				// 查找不到可用的.
				if (this.dayThemes.size() > 0) {
					result = this.dayThemes.get(0);
					ReaderConfig.turnMode = result.styleMode;
				} else {
					result = new ReaderTheme(1);
					ReaderConfig.turnMode = result.styleMode;
				}
			}
		}
		if (mode == 1) {
			// 查找已有.
			for (ReaderTheme theme : this.nightThemes) {
				if (theme.styleMode == id) {
					result = theme;
					break;
				}
			}
			if (result == null) {
				// 查找不到可用的.
				if (this.nightThemes.size() > 0) {
					result = this.nightThemes.get(0);
					ReaderConfig.animationMode = result.styleMode;
				} else {
					result = new ReaderTheme(1);
					ReaderConfig.animationMode = result.styleMode;
				}
			}
		}
		return result;
	}

	/**
	 * Plain lookup with no fallback and no ReaderConfig change. It returns null when nothing
	 * matches or when mTheme is not 0 or 1; loadColorMaps relies on that null to skip unknown
	 * themes.
	 */
	public ReaderTheme getTheme(int mTheme, int turnMode) {
		ReaderTheme result = null;
		if (mTheme == 0) {
			for (ReaderTheme theme : this.dayThemes) {
				if (theme.styleMode == turnMode) {
					result = theme;
					break;
				}
			}
		} else if (mTheme == 1) {
			for (ReaderTheme theme : this.nightThemes) {
				if (theme.styleMode == turnMode) {
					result = theme;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Only the first dayTheme element and the first nightTheme element are read. If dayTheme is
	 * absent the method returns before looking at night themes. Parse and I/O errors are printed
	 * and leave the lists as far as they were filled.
	 */
	private void loadThemesFromXml(Activity activity) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			InputStream inputStream = activity.getResources().getAssets()
					.open("theme.xml");
			try {
				Document document = builder.parse(inputStream);
				if (document != null) {
					Element docElement = document.getDocumentElement();
					NodeList nodes = docElement
							.getElementsByTagName("dayTheme");
					if (nodes.getLength() > 0) {
						nodes = nodes.item(0).getChildNodes();
						parseThemeList(activity, this.dayThemes, nodes);
					} else {
						return;
					}
					nodes = docElement.getElementsByTagName("nightTheme");
					if (nodes.getLength() > 0) {
						nodes = nodes.item(0).getChildNodes();
						parseThemeList(activity, this.nightThemes, nodes);
					} else {
						return;
					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析主题列表.
	 * 
	 * @param activity
	 *            应用上下文
	 * @param list
	 *            主题集合
	 * @param nodes
	 *            节点集合
	 */
	private static void parseThemeList(Activity activity,
			ArrayList<ReaderTheme> list, NodeList nodes) {
		// Children are kept in document order and only those named "theme" (any case) are parsed,
		// which skips whitespace text nodes. The first entry therefore becomes the fallback in
		// findOrCreateTheme.
		int count = nodes.getLength();
		for (int i = 0; i < count; i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equalsIgnoreCase("theme")) {
				ReaderTheme theme = parseTheme(activity, node);
				list.add(theme);
			}
		}
	}

	/**
	 * 解析主题节点.
	 * 
	 * @param activity
	 *            应用上下文
	 * @param node
	 *            主题点节点
	 * @return 主题
	 */
	private static ReaderTheme parseTheme(Activity activity, Node node) {
		// styleMode comes from the node's first attribute, whatever that attribute is named; a
		// non-integer value throws NumberFormatException, which is not caught here. Each child
		// element supplies the value of its first child node. Element names do not match the field
		// names: cuspColor fills shadowColor and shadowColor fills dividerColor. Unknown names are
		// ignored, and Color.parseColor throws IllegalArgumentException on an unrecognized color
		// string.
		ReaderTheme theme = new ReaderTheme(1);
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null && attrs.getLength() > 0) {
			String value = attrs.item(0).getNodeValue();
			theme.styleMode = Integer.parseInt(value);
		}
		NodeList nodes = node.getChildNodes();
		int count = nodes.getLength();
		Resources resources = activity.getResources();
		String value,
		name;
		NodeList sub;
		for (int i = 0; i < count; i++) {
			node = nodes.item(i);
			name = node.getNodeName();
			sub = node.getChildNodes();
			if (sub.getLength() > 0) {
				value = sub.item(0).getNodeValue();
				if (name.equalsIgnoreCase("backColor")) {
					theme.backgroundColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("cuspColor")) {
					theme.shadowColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("shadowColor")) {
					theme.dividerColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("Name")) {
					theme.fontPath = value;
				} else if (name.equalsIgnoreCase("headerColor")) {
					theme.headerColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("lineColor")) {
					theme.footerColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("batteryColor")) {
					theme.linkColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("timeColor")) {
					theme.highlightColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("lessPageTextColor")) {
					theme.noteColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("textColor")) {
					theme.defaultTextColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("backGroundMode")) {
					theme.tileMode = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("thumbnail")) {
					theme.imagePath = value;
				} else if (name.equalsIgnoreCase("titleColor")) {
					theme.titleColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("transparentColor")) {
					theme.paddingStyle = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("DAM_titleColor")) {
					theme.selectionColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("DAM_textColor")) {
					theme.textSelectColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("DAM_lineColor")) {
					theme.markColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("DAM_selectColor")) {
					theme.bookmarkColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("DAM_text_uncached_color")) {
					theme.searchColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("backGround")) {
					// Resource names are resolved to drawable ids in the app's own package;
					// getIdentifier gives 0 when no such drawable exists. Several margin,
					// page-number and spacing fields below hold such drawable ids rather than
					// sizes.
					theme.backgroundResId = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("DAM_slider")) {
					theme.marginLeft = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("DAM_nodata")) {
					theme.marginTop = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("DAM_back")) {
					theme.marginRight = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("DAM_itemSelector")) {
					theme.marginBottom = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("note_dateColor")) {
					theme.progressColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("note_contentColor")) {
					theme.batteryColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("note_textSelColor")) {
					theme.clockColor = Color.parseColor(value);
				} else if (name.equalsIgnoreCase("note_icon")) {
					theme.pageNumberStyle = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("note_eidtIcon")) {
					theme.pageNumberVisible = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("DAM_mark_sel")) {
					theme.lineSpacing = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				} else if (name.equalsIgnoreCase("DAM_mark_unsel")) {
					theme.paragraphSpacing = resources.getIdentifier(value,
							"drawable", activity.getPackageName());
				}
			}
		}
		return theme;
	}

	/**
	 * The children of the first G_c element form one shared map. Every T_c element found at any
	 * depth gives a theme id in its first attribute and a mode (0 day, 1 night) in its second. A
	 * T_c with fewer than two attributes, or with no matching theme, is dropped. Each matching
	 * theme receives the same shared map object plus its own map.
	 */
	private void loadColorMaps(Activity activity) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			InputStream inputStream = activity.getResources().getAssets()
					.open("color_maps.xml");
			try {
				Document document = builder.parse(inputStream);
				if (document != null) {
					HashMap<String, Integer> colors = new HashMap<String, Integer>();
					Element docElement = document.getDocumentElement();
					NodeList nodes = docElement.getElementsByTagName("G_c");
					if (nodes.getLength() > 0) {
						parseColorMap(activity, colors, nodes.item(0)
								.getChildNodes());
					}
					nodes = docElement.getElementsByTagName("T_c");
					int count = nodes.getLength();
					String name;
					NamedNodeMap attrs;
					int theme, mode;
					HashMap<String, Integer> themeColors;
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							Node node = nodes.item(i);
							themeColors = new HashMap<String, Integer>();
							attrs = node.getAttributes();
							if (node.getNodeName().equalsIgnoreCase("T_c")
									&& attrs != null && attrs.getLength() > 1) {
								name = attrs.item(0).getNodeValue();
								theme = Integer.valueOf(name);
								name = attrs.item(1).getNodeValue();
								mode = Integer.valueOf(name);
								parseColorMap(activity, themeColors,
										node.getChildNodes());
								ReaderTheme rt = this.getTheme(mode, theme);
								if (rt != null) {
									rt.setCharColors(colors);
									rt.setWordColors(themeColors);
								}
							}
						}
					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map is cleared only when the node list is non-empty. Each "c" child that has text and at
	 * least one attribute adds an entry keyed by its first attribute's value. A repeated key
	 * overwrites the earlier entry.
	 */
	private void parseColorMap(Activity activity, Map<String, Integer> colors,
			NodeList nodes) {
		int count = nodes.getLength();
		String name, key, value;
		Node node;
		NodeList sub;
		NamedNodeMap attrs;
		if (count > 0) {
			colors.clear();
			for (int i = 0; i < count; i++) {
				node = nodes.item(i);
				name = node.getNodeName();
				sub = node.getChildNodes();
				if (sub.getLength() > 0) {
					value = sub.item(0).getNodeValue();
					if (name.equalsIgnoreCase("c")) {
						attrs = node.getAttributes();
						if (attrs != null && attrs.getLength() > 0) {
							key = attrs.item(0).getNodeValue();
							colors.put(key, Color.parseColor(value));
						}
					}
				}
			}
		}
	}

	/**
	 * Themes are compared by identity with the one MeasureTool currently holds, and every other
	 * theme's bitmaps are recycled. If MeasureTool holds no theme, the bitmaps of every theme are
	 * recycled.
	 */
	public void releaseUnusedThemes() {

		final ReaderTheme theme = MeasureTool.getInstance().getPageLoader();

		for (ReaderTheme thme : this.dayThemes) {
			if (theme == null || theme != thme) {
				thme.recycleBitmaps();
			}
		}

		for (ReaderTheme thme : this.nightThemes) {
			if (theme == null || theme != thme) {
				thme.recycleBitmaps();
			}
		}
	}
}
