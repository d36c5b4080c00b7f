/*
 * Finds lines that look like chapter titles in a text file on one low-priority background thread
 * and reports them through ScanListener. start() stores the request under the worker thread's
 * monitor, then starts the thread, wakes it, or asks the running scan to stop through
 * stopRequested. run() scans whenever path is set and waits otherwise; scanFile clears path only
 * when the scan was not stopped. scanFile reads 2048-char blocks, cuts them at '\n' and tests each
 * short line with matchesPattern against patterns loaded from the keyword.xml asset.
 */
package com.jb.text.reader.parser;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 扫描txt 章节关键字
 */
public class KeywordScanner implements Runnable {

	DocumentBuilderFactory factory;

	DocumentBuilder builder;
	Context context;

	private String path = null;

	/**
	 * -1 means no request. run() resets it after a scan once no new request is pending, so the
	 * same id can be started again.
	 */
	private int requestId = -1;
	private ScanListener listener;

	private List<String> numberChars;

	/**
	 * Each array is one pattern: every element is a set of accepted characters, or "*" for a
	 * number.
	 */
	private List<String[]> keyPatterns;

	private List<String[]> activePatterns;

	private List<String[]> keywordFilter;
	private long offset;
	private String encoding;
	private Thread worker;
	private volatile boolean waiting = false;
	/**
	 * Set by start() when a new request arrives mid-scan; scanFile checks it between lines and
	 * blocks, and resets it when it ends.
	 */
	private volatile boolean stopRequested = false;

	private static final char[] DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	public KeywordScanner(Context context, ScanListener listener) {

		this.context = context;
		this.listener = listener;
		this.worker = new Thread(this);
		this.worker.setPriority(Thread.MIN_PRIORITY);

		keyPatterns = new LinkedList<String[]>();
		numberChars = new LinkedList<String>();

		initParser();
		loadKeywords("zh");

	}

	public void loadKeywords(String language) {
		// 解析关键字文件 keyword.xml
		parseKeywordFile(context, language, true);
	}

	/**
	 * 开始扫描文件章节
	 */
	public void start(String path, String encoding, long offset, int requestId, ScanListener listener, String filter) {
		synchronized (worker) {
			// A repeated start for the request in progress does nothing, so its scan is not
			// restarted.
			if (this.requestId == requestId) {
				return;
			}
			// A scan is running or about to run while the old path is still set.
			boolean busy = this.path != null;
			this.listener = listener;
			this.path = path;
			this.requestId = requestId;
			this.offset = offset;
			this.encoding = encoding;

			if (filter == null) {
				// 开启正常的章节匹配
				this.activePatterns = this.keyPatterns;
			} else {
				// 单个章节名
				keywordFilter = new LinkedList<String[]>();
				// An element is a set of accepted characters, so this one-element pattern matches
				// a line once any non-space character of it appears in filter.
				String[] arr = { filter };
				keywordFilter.add(arr);
				activePatterns = keywordFilter;
			}
			// When a scan still holds the old path, stopRequested ends it, and run() then finds
			// the new path already set.
			if (!worker.isAlive()) {
				worker.start();
			} else {
				if (waiting) {
					synchronized (worker) {
						worker.notify();
						waiting = false;
					}
				} else if (busy) {
					stopRequested = true;
				}
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			if (path == null && !waiting) {
				// 停止并等待
				synchronized (worker) {
					try {
						while (path == null) {
							waiting = true;
							worker.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (path != null) {
					scanFile(path, offset);
					synchronized (worker) {
						if (path == null) {
							requestId = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * 根据文件章节解析
	 * 
	 * @param path
	 *            文件路径
	 * @param offset
	 *            跳过
	 */
	private void scanFile(String path, long offset) {
		if (listener == null) {
			this.path = null;
			return;
		}
		// Snapshots the listener and id, so a start() arriving mid-scan cannot redirect this
		// scan's onChapterFound and onScanStopped calls.
		ScanListener listener = this.listener;
		int requestId = this.requestId;

		InputStreamReader in = openReader(path);
		if (in == null || this.activePatterns == null || this.listener == null) {
			synchronized (worker) {
				if (!stopRequested) {
					this.path = null;
				}
				stopRequested = false;
			}
			return;
		}
		List<String> numberChars = this.numberChars;
		List<String[]> patterns = this.activePatterns;

		char[] buffer2k = new char[2048];
		StringBuffer clue = new StringBuffer(60);
		// 最后处理完的一行的结束位置
		long lastLineEnd = 0;
		long bytesRead = 0;
		if (offset > 0) {
			try {
				bytesRead = in.skip(offset);
			} catch (IOException e) {
				e.printStackTrace();
				bytesRead = 0;
			}
		}
		boolean eof = false;
		// 上一块末尾未完成行的长度
		int carried = 0;
		boolean lineMatched = false;
		while ((!stopRequested) && (!eof)) {
			try {
				int len = in.read(buffer2k, 0, 2048);
				if (len < 2048) {
					eof = true;
				}
				int pos = -1;
				int nl;
				while ((!stopRequested) && (-1 != (nl = indexOfNewline(buffer2k, pos + 1, len)))) {
					if (lineMatched) {
						// 跳过章节名后的下一行
						lineMatched = false;
						pos = nl;
						continue;
					}
					// The segment runs from after the previous newline up to and including this
					// one, so clue also gets the '\n'. Adding carried chars from the last block
					// gives the whole line; only lines of 4 to 59 chars are tested, e.g. carried
					// 10 plus a segment of 20 gives 30.
					int lineSegLen = nl - pos;
					int lineLen = carried + lineSegLen;
					if (lineLen < 60 && lineLen > 3) {
						clue.append(buffer2k, pos + 1, lineSegLen);
						if (matchesPattern(clue, patterns, numberChars)) {
							// Position is the character after the previous newline in this block
							// plus everything consumed before the block, e.g. pos 99 and bytesRead
							// 4096 give 4196.
							listener.onChapterFound(clue.toString(), pos + bytesRead + 1, requestId);
							lineMatched = true;
						}
					}
					// 清空章节数据缓冲
					if (clue.length() > 0) {
						clue.delete(0, clue.length());
					}
					lastLineEnd = nl + bytesRead + 1;
					pos = nl;
					carried = 0;
				}
				if (!stopRequested) {
					// 块末尾不完整的行暂存，与下一块拼接
					carried = len - pos - 1;
					if (carried < 60) {
						clue.append(buffer2k, pos + 1, carried);
					}
				}
				bytesRead += len;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean stopped;
		synchronized (worker) {
			stopped = stopRequested;
			stopRequested = false;
			if (!stopped) {
				this.path = null;
			}
		}
		// A finished scan reports the total characters consumed to the current listener field; a
		// stopped one reports lastLineEnd to the listener captured at the start.
		if (!stopped) {
			this.listener.onScanFinished(requestId, bytesRead);
		} else {
			listener.onScanStopped(requestId, lastLineEnd);
		}
	}

	/**
	 * Returns true at the first pattern that fully matches. x marks the element being matched;
	 * ASCII and full-width spaces are ignored, and skipNext swallows the rest of a number word.
	 * Example: pattern {"C", "*", ":"} on "C 12:\n": C matches, the space is skipped, 1 and 2 are
	 * absorbed by "*", ':' moves x to 2 and matches, and x reaches 3, the length.
	 */
	private static boolean matchesPattern(StringBuffer sb, List<String[]> patternList, List<String> numberChars) {

		int sbLen = sb.length();
		for (int i = 0; i < patternList.size(); ++i) {
			int skipNext = 0;
			int x = 0;
			String[] pattern = patternList.get(i);
			// A pattern starting with "*" is anchored: its first mismatch abandons it, while other
			// patterns restart at element 0 and may still match later in the line.
			boolean singleStar = pattern[0].length() == 1 && pattern[0].charAt(0) == '*';
			boolean numberFound = false;

			for (int j = 0; j < sbLen; ++j) {
				char cha = sb.charAt(j);
				if (skipNext > 0 || cha == ' ' || cha == '　') {
					--skipNext;
					continue;
				}
				String patternString = pattern[x];
				if (patternString.equals("*")) {
					// "*" 匹配数字，跳过数字的其余字符
					int next = findPatternEnd(sb, j, numberChars);
					if (next != -1) {
						if (pattern.length <= x + 1) {
							return true;
						}
						skipNext = next;
						numberFound = true;
						continue;
					}
					// Only after at least one number was absorbed does the character move on to
					// the next element; otherwise it is compared with "*" itself.
					if (numberFound) {
						patternString = pattern[++x];
					}
				}
				if (containsChar(patternString, cha)) {
					++x;
					if (pattern.length <= x) {
						return true;
					}
				} else {
					if (singleStar) {
						break;
					}
					x = 0;
					numberFound = false;
				}
			}
		}
		return false;
	}

	private static boolean containsChar(String pattern, char cha) {
		char[] seq = pattern.toCharArray();
		for (char ch : seq) {
			if (ch == cha) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 for an ASCII digit, the count of extra chars to skip when a number word starts at
	 * index, or -1; only the first non-space char is compared with each word.
	 */
	private static int findPatternEnd(StringBuffer sb, int index, List<String> numberChars) {
		int sbLen = sb.length();
		char ch = sb.charAt(index);
		for (char digit : DIGITS) {
			if (digit == ch) {
				return 0;
			}
		}

		if (null == numberChars) {
			return -1;
		}

		for (String number : numberChars) {
			for (int j = index; j < sbLen; ++j) {
				char nch = sb.charAt(j);
				if (nch == ' ') {
					continue;
				}
				if (number.charAt(0) == nch) {
					if (matchesAt(sb, j, number)) {
						return number.length() - 1;
					}
				}
				break;
			}
		}
		return -1;
	}

	/**
	 * True once every character of string matches from i and sb still has a character after the
	 * match; in scanFile the trailing '\n' of each line supplies it.
	 */
	private static boolean matchesAt(StringBuffer sb, int i, String string) {
		int sbLen = sb.length();
		int strLen = string.length();

		for (int j = i; j < sbLen; ++j) {
			int k = j - i;
			if (k >= strLen) {
				return true;
			}
			if (sb.charAt(j) != string.charAt(k)) {
				break;
			}
		}
		return false;
	}

	private static int indexOfNewline(char[] buffer2k, int offset, int length) {
		if (offset < 0 || offset >= length) {
			return -1;
		}
		for (int x = offset; x < length; ++x) {
			if (buffer2k[x] == '\n') {
				return x;
			}
		}
		return -1;
	}

	/**
	 * Returns null when the file does not exist or encoding names no supported charset; in that
	 * case the opened stream is closed.
	 */
	public InputStreamReader openReader(String file) {
		FileInputStream stream = null;
		File f = new File(file);
		if (!f.exists()) {
			return null;
		}
		InputStreamReader rd = null;
		try {
			stream = new FileInputStream(f);
			rd = new InputStreamReader(stream, encoding);
		} catch (IOException e) {
			e.printStackTrace();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}
		return rd;
	}

	private void parseKeywordFile(Context context, String lang, boolean patternMatch) {
		try {
			InputStream stream = context.getResources().getAssets().open("keyword.xml");
			try {
				Document document = builder.parse(stream);
				if (document != null) {
					Element root = document.getDocumentElement();
					readKeywords(root, lang, patternMatch);
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readKeywords(Element root, String lang, boolean patternMatch) {
		List<String> numchar = this.numberChars;
		List<String[]> patterns = this.keyPatterns;

		numchar.clear();
		patterns.clear();

		NodeList lst = root.getElementsByTagName(lang);
		if (lst.getLength() <= 0)
			return;
		Node node = lst.item(0);
		NodeList children = node.getChildNodes();
		for (int x = 0; x < children.getLength(); ++x) {
			Node item = children.item(x);
			String nodeName = item.getNodeName();
			if (nodeName.equals("num")) {
				NodeList nums = item.getChildNodes();
				for (int y = 0; y < nums.getLength(); ++y) {
					NodeList list = nums.item(y).getChildNodes();
					if (list.getLength() > 0) {
						String numstring = list.item(0).getNodeValue();
						numchar.add(numstring);
					}
				}
			} else if (nodeName.equals("key")) {
				NodeList texts = item.getChildNodes();
				// The children are taken to alternate whitespace text and elements: for [ws, el,
				// ws, el, ws] the array gets 5/2 = 2 slots, and the elements at y = 1 and 3 fill
				// slots 0 and 1.
				String[] keywords = new String[texts.getLength() / 2];
				for (int y = 0; y < texts.getLength(); ++y) {
					NodeList list = texts.item(y).getChildNodes();
					if (list.getLength() > 0) {
						String text = list.item(0).getNodeValue();
						keywords[y / 2] = text;
					}
				}
				patterns.add(keywords);
			}
		}
	}

	private void initParser() {
		this.factory = DocumentBuilderFactory.newInstance();
		this.builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
}
