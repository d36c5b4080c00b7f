/*
 * Reads an EPUB archive through one shared ZipFile and turns it into an ordered chapter list and
 * per-chapter segments for the reader. Parsing starts at META-INF/container.xml, which names the
 * package file; its manifest and spine give chapter paths, and the navigation file named by the
 * spine's toc attribute adds titled chapters that are merged into spine order. Chapter lengths are
 * zip entry sizes summed into totalLength, which maps a 0..1 progress to a chapter and a position
 * inside it. Chapter content is built on demand by a SAX handler into a Catalog cached in
 * currentChapter, and navigation rebuilds it whenever another chapter index is asked for. Parse
 * results can be written to an info file as a ReadingState and restored from it.
 */
package com.jb.text.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.jb.text.reader.collection.ItemList;
import com.jb.text.reader.collection.LruMap;
import com.jb.text.reader.model.Catalog;
import com.jb.text.reader.model.Segment;
import com.jb.text.reader.model.SegmentPayload;
import com.jb.text.reader.model.BookOutline;
import com.obvino.GlobalVar;
import com.jb.text.xml.XmlParseException;
import com.jb.text.xml.XmlPullReader;

public class EpubBook extends Book {
	/**
	 * Kind of element most recently opened inside body; only PARAGRAPH and HEAD make character
	 * data go into the shared paragraph buffer, while any other value emits each text chunk as its
	 * own segment.
	 */
	public enum ElementStyle
	{
		EPS_PARAGRAPH,
		EPS_HEAD,
		EPS_IMG,
		EPS_LINK,
		EPS_NULL
	};
	
	/**
	 * One entry in reading order; it is Serializable because the whole list is stored in a
	 * ReadingState. length is the entry's size from isEnd, offset the chapter's character count
	 * after buildChapter, and pageCount its segment count after buildChapter (-1 until then).
	 */
	public static class Chapter implements Serializable,Comparable{
		public int playOrder = -1;
		public String navId = null;
		public String title = null;
		public String path = null;
		public int length = 0;
		public int offset = 0;
		public int pageCount = -1;
		public boolean fromNavPoint = false;
		
		@Override
		public int compareTo(Object other)
		{
			// Casts without a check, so comparing against anything that is not a Chapter throws
			// ClassCastException.
			return compareByPlayOrder((Chapter)other);
		}
		
		public int compareByPlayOrder(Chapter other)
		{
			// A navPoint whose playOrder did not parse keeps -1 and so orders before every
			// numbered one.
			return playOrder - other.playOrder;
		}
	}
	
	public static class ChapterList extends ItemList<Chapter>{
	}

	/**
	 * One manifest <item> of the package file, looked up by id in resolveManifestHref.
	 */
	public static class ManifestItem
	{
		String id;
		String href;
		String mediaType;
		
		public ManifestItem(String id,String href,String mediaType)
		{
			this.id = id;
			this.href = href;
			this.mediaType = mediaType;
		}
	}
	
	/**
	 * Filled by parseOpf in document order; lookups take the first item with a matching id.
	 */
	private List<ManifestItem> manifestItems = new LinkedList<ManifestItem>();
	/**
	 * Directory of the package file plus a trailing separator, for example "OEBPS/"; every
	 * manifest or navigation href is prefixed with it to form a zip entry name.
	 */
	protected String basePath = "";
	protected String coverPath;
	/**
	 * Href of the manifest item named by the spine's toc attribute, relative to basePath.
	 */
	private String tocPath;
	private String tocId;
	/**
	 * Text of dc: elements keyed by their local name, e.g. "title" for dc:title.
	 */
	protected LruMap<String,String> metadata = new LruMap<String,String>();
	protected ChapterList chapters = new ChapterList();
	/**
	 * Sum of chapter lengths; -1 until isEnd runs or a saved state is restored.
	 */
	protected int totalLength = -1;
	/**
	 * Last chapter built; its end field holds the chapter index and is compared with the requested
	 * index to decide whether to rebuild.
	 */
	private Catalog currentChapter;
	private ZipFile zipFile = null;
	/**
	 * When true, spine itemrefs add chapters in parseOpf.
	 */
	private boolean includeSpine = true;
	
	/**
	 * If the archive cannot be opened here, zipFile stays null; isEnd then reports false, while
	 * openEntry tries to open it again.
	 */
	public EpubBook(int bookId,String filePath)
	{
		super(bookId, 1, filePath);
		try {
			zipFile = new ZipFile(this.filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops only the cached chapter; the archive stays open.
	 */
	@Override
	public void release()
	{
		currentChapter = null;
	}
	
	/**
	 * Parses the book and sets each chapter's length to its entry size, so progress is weighed by
	 * entry size rather than by text length. Example: entries of 1000, 2500 and 500 give
	 * totalLength 4000.
	 */
	@Override
	public boolean isEnd()
	{
		if(zipFile == null)
			return false;
		if(!parseBook())
			return false;
		totalLength = 0;
		for(int i=0;i<chapters.size();i++)
		{
			Chapter chapter = chapters.get(i);
			chapter.length = (int) getEntrySize(chapter.path);
			totalLength += chapter.length;			
		}
		return true;
	}
	
	@Override
	public void recycle()
	{
		// Writes the parsed state before the archive is closed, so isReady can restore it later
		// without parsing again.
		open();
		if(zipFile != null)
		{
			try {
				zipFile.close();
				zipFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public BookOutline getOutline() {
		BookOutline outline = new BookOutline();
		for(int i=0;i<chapters.size();i++)
		{
			Chapter chapter = chapters.get(i);
			outline.titles.add(chapter.title);
		}
		return outline;
	}
	
	/**
	 * Progress 1.0 with totalLength 4000 gives position 4000, which is moved to 3999 so it lands
	 * in the last chapter instead of past the end, where locateOffset would return null.
	 */
	private int[] locateByProgress(float progress)
	{
		int position = (int) (progress * totalLength);
		if(position == totalLength)
			position-=1;
		return locateOffset(position);
	}
	
	/**
	 * Walks the cumulative lengths and returns the chapter index and the position inside it in
	 * ten-thousandths. Example with lengths 1000, 2500, 500 and position 1500: the first chapter
	 * ends at 1000, 1000+2500 > 1500 selects index 1, and (1500-1000)/2500 = 0.2 gives {1, 2000}.
	 * A zero-length chapter is never chosen, because the test needs offset+length to exceed a
	 * position that already reached offset. Returns null for an empty list or a position at or
	 * past the total.
	 */
	private int[] locateOffset(int position)
	{
		int foundIndex = -1;
		int offset = 0;
		int length = -1;
		for(int i=0;i<chapters.size();i++)
		{
			length = chapters.get(i).length;
			if(offset + length > position)
			{
				foundIndex = i;
				break;
			}
			offset += length;
		}
		if(foundIndex < 0)
			return null;
		float ratio = (position - offset) * 1.0f / length;
		return new int[]{foundIndex,(int)(ratio * 10000)};
	}
	
	@Override
	public float getProgress(int index, int page)
	{
		Chapter chapter;
		int length;
		int totalBlockCount=0;
		int pageCount = 0;
		int chapterLength = 0;
		int i;
		for(i=0;i<chapters.size();i++)
		{
			chapter = chapters.get(i);
			length = chapter.length;
			if(i < index)
				totalBlockCount += length;
			else if(i == index)
			{
				pageCount = chapter.offset;
				chapterLength = length;
				break;
			}
			else
				break;
		}
		if(pageCount != 0)
		{
			totalBlockCount = (int)(totalBlockCount + page*1.0/pageCount*chapterLength);
		}
		return totalBlockCount * 1.0f / this.totalLength;
	}
	
	private boolean parseBook()
	{
		String opfPath = findRootfilePath();
		if(opfPath == null)
			return false;
		
		// For "OEBPS/content.opf" the parent is "OEBPS", so basePath becomes "OEBPS/"; a package
		// file at the root leaves basePath empty.
		String base = new File(opfPath).getParent();
		if(base != null)
			basePath += base;
		if(basePath == null)
			basePath = "";
		else if(basePath.length() > 0 && (!basePath.endsWith(File.separator)))
			basePath += File.separator;
		
		if(!parseOpf(opfPath))
			return false;
		// Spine chapters fill indexes 0..spine-1, and parseNcx appends navigation chapters after
		// them.
		int spine = chapters.size();
		boolean info = parseNcx(getOpfPath());
		// A navPoint that was being read when parsing stopped may have no path; it is dropped, and
		// the book fails only if nothing is left.
		if(!info)
		{
			int index = chapters.size() - 1;
			if(index >= 0 && chapters.get(index).path == null)
			{
				chapters.remove(index);
			}
			if(chapters.size() <= 0)
				return false;
		}
		// Each navigation chapter replaces the first spine chapter with the same path at or after
		// pos, bringing its title into spine order, and is removed from the tail. Example: spine
		// [a,b,c] plus nav [A(a),C(c)] becomes [A,b,C]; A matches at 0, so pos becomes 1 and C is
		// only sought from index 1. Navigation chapters with no match stay at the end.
		int pos = 0;
		Chapter chapter;
		for(int i=spine;i<chapters.size();i++)
		{
			chapter = chapters.get(i);
			for(int j=pos;j<spine && j<chapters.size();j++)
			{
				if(chapter.path.equals(chapters.get(j).path))
				{
					chapters.remove(j);
					chapters.add(j,chapter);
					chapters.remove(i);
					i--;
					pos = j+1;
					break;
				}
			}
		}
		for(int i=0;i<chapters.size();i++)
		{
			chapter = chapters.get(i);
			// An empty title becomes the chapter's 1-based position, e.g. "3".
			if(chapter.title == null || chapter.title.length() <= 0)
			{
				chapter.title = ""+(i+1);
			}
		}
		return true;
	}
	
	/**
	 * SAX-parses one zip entry into the given handler. Returns true only when the parse completes;
	 * a missing entry or any parser error gives false, and the handler keeps whatever it collected
	 * before the error.
	 */
	private boolean parseXml(String filePath,DefaultHandler handler)
	{
		try{
			SAXParserFactory  spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(handler);
			final InputStream input = openEntry(filePath);
			if(input == null)
				return false;
			// every '&' is read as a space
			InputStream stream = new InputStream(){
				// InputStream's inherited bulk reads loop over this method, so every byte passes
				// the replacement; the end marker -1 passes through unchanged.
				@Override
				public int read() throws IOException {
					int c = input.read();
					if(c == '&')
						c = ' ';
					return c;
				}};
			// Entity references therefore reach the text as plain words, e.g. "&nbsp;" arrives as
			// " nbsp;", and undeclared entities cannot fail the parse.
			try {
				xr.parse(new InputSource(stream));
			} finally {
				closeStream(input);
			}
			return true;
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the full-path attribute of the first rootfile element, or null when there is none or
	 * the parse fails; the finally block closes the stream on the early return as well.
	 */
	public String findRootfilePath()
	{
		InputStream inputStream = openEntry("META-INF/container.xml");
		if(inputStream == null)
			return null;
		try {
			XmlPullReader parser = new XmlPullReader();
			parser.setInput(inputStream,"utf-8");
			int type = parser.getEventType();
			String tag = null;
			// event types: 1 end of document, 2 start tag, 3 end tag, 6 text
			while(type != 1)
			{
				switch(type)
				{
				case 2:
						tag = parser.getName();
						if(tag.equals("rootfile"))
						{
							return parser.getAttributeValue("full-path");
						}
					break;
				// Clearing the tag at any end tag keeps text between elements from being taken as
				// metadata.
				case 3:
						if(tag == null)
							break;
						tag = null;
					break;
			    case 6:
			    	   if(tag != null && tag.startsWith("dc:") && tag.length() > 3)
			    	   {
			    		   this.putMetadata(tag.substring(3), parser.getText());
			    	   }
			    	break;
			    default:
			    	break;
				}
				type = parser.next();
			}
		} catch (XmlParseException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(inputStream);
		}
		return null;
	}
	
	/**
	 * Joins basePath and tocPath; parseBook passes the result to parseNcx.
	 */
	private String getOpfPath()
	{
		return basePath + tocPath;
	}
	
	/**
	 * Clears metadata and the manifest but not chapters, then reads items, the spine's toc id and
	 * the spine's itemrefs. An itemref is resolved only against items already read, so a manifest
	 * placed after the spine yields no spine chapters, and an unknown idref is skipped. A parse
	 * error returns false before the cover and tocPath are set.
	 */
	public boolean parseOpf(String filePath)
	{
		if(filePath == null)
			return false;
		metadata.clear();
		manifestItems.clear();
		InputStream inputStream = openEntry(filePath);
		if(inputStream == null)
			return false;
		try {
			XmlPullReader parser = new XmlPullReader();
			parser.setInput(inputStream,"utf-8");
			int type = parser.getEventType();
			String tag = null;
			boolean inner = false;
			while(type != 1)
			{
				switch(type)
				{
				case 2:
						tag = parser.getName();
						if(tag.equals("item"))
						{
							manifestItems.add(new ManifestItem(
									parser.getAttributeValue("id"),
									parser.getAttributeValue("href"),
									parser.getAttributeValue("media-type")
									));
						}
						else if(tag.equals("spine"))
						{
							tocId = parser.getAttributeValue("toc");
							// inner is never reset, so itemrefs anywhere after the spine start tag
							// count.
							inner = true;
						}
						else if(includeSpine && inner && tag.equals("itemref"))
						{
							String id = parser.getAttributeValue("idref");
							String href = resolveManifestHref(id);
							if(href != null)
							{
								Chapter chapter = new Chapter();
								chapter.path = basePath + href;
								chapters.add(chapter);
							}
						}
					break;
				case 3:
						if(tag == null)
							break;
						tag = null;
					break;
			    	case 6:
			    	   if(tag != null && tag.startsWith("dc:") && tag.length() > 3)
			    	   {
			    		   this.putMetadata(tag.substring(3), parser.getText());
			    	   }
			    	break;
			    	default:
			    	break;
				}
				type = parser.next();
			}
		} catch (XmlParseException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeStream(inputStream);
		}
		
		String coverHref = findCoverHref();
		resolveCoverFromHtml(coverHref);
		
		tocPath = resolveManifestHref(tocId);
		return true;
	}
	
	/**
	 * Adds one chapter per navPoint inside navMap. pos is the chapter count on entry, and current
	 * is set to chapters.size() just before each navPoint is added; content and text events then
	 * update the chapter at that index. Returns true at the end of navMap or of the document, and
	 * false if the entry is missing or parsing fails.
	 */
	public boolean parseNcx(String filePath)
	{
		InputStream inputStream = openEntry(filePath);
		if(inputStream == null)
			return false;
		Chapter chapter;
		int pos = chapters.size();
		int current = pos -1;
		boolean inNavMap = false;
		try {
			XmlPullReader parser = new XmlPullReader();
			parser.setInput(inputStream,"utf-8");
			int type = parser.getEventType();
			String tag = null;
			while(type != 1)
			{
				switch(type)
				{
				case 2:
						tag = parser.getName();
						if(tag.equals("navmap"))
							inNavMap = true;
						else if(inNavMap)
						{
							if(tag.equals("navpoint"))
							{
								// addSorted places the new chapter by playOrder through the
								// comparator above.
								current = chapters.size();
								chapter = new Chapter();
								try{
									chapter.playOrder = Integer.parseInt(parser.getAttributeValue("playorder"));
								}catch(NumberFormatException e)
								{
									chapter.playOrder = -1;
								}
								chapter.navId = parser.getAttributeValue("id");
								chapter.title = "";
								chapter.fromNavPoint = true;
								chapters.addSorted(chapter);
							}
							else if(current >= pos && current < chapters.size())
							{
								chapter = chapters.get(current);
								if(tag.equals("content"))
								{
									 chapter.path = parser.getAttributeValue("src");
									 // A fragment is cut off, so "text/ch1.html#sec2" becomes
									 // basePath + "text/ch1.html"; a path that starts with '#' is
									 // kept whole.
									 int index = chapter.path.indexOf('#');
									 if(index > 0)
									 {
										 chapter.path = chapter.path.substring(0, index);
									 }
									 chapter.path = basePath + chapter.path;
							    }
							}
						}
					break;
				 	case 3:
							if((tag = parser.getName()) == null)
				        	   break;
				           // Ending at navMap returns at once; the finally block still closes the
				           // stream.
				           if(tag.equals("navmap"))
				        	   return true;
				           tag = null;
					break;
			    case 6:
			    	if(tag != null)
			    	{
			    		if(current >= pos && current < chapters.size())
			    		{
			    			chapter = chapters.get(current);
			    			if(tag.equals("text"))
			    			{
			    				// The first text chunk sets the title; later chunks are appended,
			    				// and the result is cut at any "</text>" found past its first
			    				// character.
			    				boolean append = chapter.title.length() > 0;
			    				chapter.title += parser.getText();
			    				if(append)
			    				{
			    					int index = chapter.title.indexOf("</text>");
			    					if(index > 0)
			    						chapter.title = chapter.title.substring(0, index);
			    				}
			    			}			    				
			    		}
			    	}
			    	break;
			    default:
			        break;
				}
				type = parser.next();
			}
		} catch (XmlParseException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeStream(inputStream);
		}
		return true;
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void putMetadata(String key,String value)
	{
		metadata.put(key, value);
	}
	
	/**
	 * Handles one leading "../" by moving base up one level. Example: base "OEBPS/text" and
	 * "../images/a.jpg" give "OEBPS/images/a.jpg"; an empty base returns the path unchanged. A
	 * null argument gives null, which openEntry turns into a null stream.
	 */
	private static String resolveRelativePath(String base,String path)
	{
		if(base == null || path == null)
			return null;
		
		if(path.startsWith("../"))
		{
			int index = base.lastIndexOf('/');
			if(index >= 0)
				base = base.substring(0, base.lastIndexOf('/'));
			else
				base = "";
			path = path.substring(3);
		}		
		if(base.length() > 0)
			return base+File.separator+path;
		else
			return path;
	}

	/**
	 * Builds the segments of one chapter; start is set to the book id and end to the chapter
	 * index, which callers use as the cache key. Blank text segments are removed, and a chapter
	 * with no path or no segments gets one segment of spaces so it always has a page. Then each
	 * segment's depth becomes its list position and startLine the number of text characters before
	 * it, which hitTest and getElementAtProgress search.
	 */
	public Catalog buildChapter(int chapterIndex)
	{
		if(chapterIndex < 0 || chapterIndex >= chapters.size())
			return null;
		Catalog chapter = new Catalog();
		chapter.start = this.bookId;
		chapter.end = chapterIndex;
		
		Chapter bookChapter = chapters.get(chapterIndex);
		if(bookChapter.path == null)
		{
			Segment element = new Segment(bookId,chapterIndex,0,1,"              ");
			chapter.entries.add(element);
			return chapter;
		}
		ChapterHandler handler = new ChapterHandler(chapter,bookChapter.path);
		parseXml(bookChapter.path, handler);
		String content;
		for(int i=0;i<chapter.entries.size();i++)
		{
			Segment element = chapter.entries.get(i);
			// Only segments passing isStart() are checked, and their payload is read as a String.
			if(!element.isStart())
				continue;
			boolean blank = true;
			content = (String)element.payload;
			for(int a=0;a<content.length();a++)
			{
				char c = content.charAt(a);
				// Space, ideographic space, no-break space, CR and LF count as blank.
				if(c == ' ' || c == '\u3000' || c == '\u00a0' || c == '\r' || c == '\n')
					continue;
				blank = false;
				break;
			}
			if(blank)
			{
				chapter.entries.remove(i);
				i--;
			}
		}
		if(chapter.entries.size() <= 0)
		{
			Segment element = new Segment(bookId,chapterIndex,0,1,"              ");
			chapter.entries.add(element);
		}
		
		// Recounted after long texts are split below.
		bookChapter.pageCount = chapter.entries.size();
		
		int currentLength = 0;
		for(int i=0;i<chapter.entries.size();i++)
		{
			Segment element = chapter.entries.get(i);
			element.setDepth(i);
			element.startLine = currentLength;
			if(element.isStart())
			{
				int length = ((String)element.payload).length();
				// Example: 40000 characters keep 0..16384 here and insert 16384..32768 and
				// 32768..40000 at i+1 and i+2. The loop then visits those pieces, which are short
				// enough not to split again, and sets their depth and startLine.
				if(length > 16384)
				{
					content = (String) element.payload;
					element.payload = content.substring(0, 16384);
					for(int a=16384;a<length;a+=16384)
					{
						int segment = a / 16384;
						int to = a + 16384;
						if(to > length)
							to = length;
						// The index passed is -1; the loop later replaces it through setDepth.
						chapter.entries.add(segment+i, new Segment(bookId,element.getEndOffset(),-1,element.mode,content.substring(a, to)));
					}
				}
				currentLength += ((String)element.payload).length();
			}
		}
		
		bookChapter.offset = currentLength;
		bookChapter.pageCount = chapter.entries.size();
		// Each segment failing the text test gets startLine halfway into the text segment after
		// it, so it is ordered inside that text. The first and last segments are skipped.
		for(int i=1;i<chapter.entries.size()-1;i++)
		{
			Segment element = chapter.entries.get(i);
			if(!element.isTerminal())
				continue;
			Segment next = chapter.entries.get(i+1);
			if(next.isStart())
				element.startLine = next.startLine + ((String)next.payload).length() / 2;
		}
		
		return chapter;
	}
	
	/**
	 * Copies references, not copies, into info and reports whether they form a usable state, so
	 * open writes nothing when the book was never parsed.
	 */
	private boolean saveState(ReadingState info)
	{
		info.key = this.basePath;
		info.value = this.coverPath;
		info.map = this.metadata;
		info.stats = this.chapters;
		info.count = this.totalLength;
		return isStateValid(info);
	}
	
	/**
	 * Takes over the saved references only when they pass the same check used when saving.
	 */
	private boolean restoreState(ReadingState info)
	{
		if(!isStateValid(info))
			return false;
		this.basePath = info.key;
		this.coverPath = info.value;
		this.metadata = info.map;
		this.chapters = info.stats;
		this.totalLength = info.count;
		return true;
	}
	
	private boolean isStateValid(ReadingState info)
	{
		if(info == null)
			return false;
		// coverPath may be null; totalLength must be positive, so a book whose entry sizes sum to
		// 0 is never saved or restored.
		return info.key != null && info.map != null && info.stats != null && info.stats.size() > 0 && info.count > 0;
	}
	
	@Override
	public String getPageTitle(int chapterIndex, int pageIndex)
	{
		if(chapterIndex >= 0 && chapterIndex < chapters.size())
		{
			return chapters.get(chapterIndex).title;
		}
		return null;
	}
	
	@Override
	public Segment getPageByProgress(float progress)
	{
		int[] position = locateByProgress(progress);
		if(position == null)
			return null;
		// locateOffset gives the in-chapter position in ten-thousandths; it is turned back into a
		// 0..1 ratio here.
		Segment element = getElementAtProgress(position[0],position[1]*1.0f/10000);
		return element;
	}
	
	@Override
	public Segment hitTest(int chapterIndex, int position)
	{
		if(currentChapter == null || chapterIndex != currentChapter.end)
			currentChapter = buildChapter(chapterIndex);
		if(currentChapter == null)
			return null;
		Segment element = null;
		for(int i=0;i<currentChapter.entries.size();i++)
		{
			element = currentChapter.entries.get(i);
			int length = element.mode == 1 ? ((String)element.payload).length() : 0;
			if(position >= element.startLine && position < element.startLine + length)
			{
				element.endLine = position - element.startLine;
				return element;
			}
		}
		return null;
	}
	
	@Override
	public Segment getPageAt(int chapterIndex,int pageIndex)
	{
		if(chapterIndex < 0 || chapterIndex >= chapters.size())
			return null;
		if(currentChapter == null || chapterIndex != currentChapter.end)
			currentChapter = buildChapter(chapterIndex);
		if(currentChapter != null && pageIndex >= 0 && pageIndex < currentChapter.entries.size())
			return currentChapter.entries.get(pageIndex);
		return null;
	}
	
	@Override
	public Segment getNextPage(Segment element)
	{
		if(element == null)
			return null;
		int end = element.getEndOffset();
		int depth = element.getDepth();
		if(currentChapter == null || end != currentChapter.end)
			currentChapter = buildChapter(end);
		if(currentChapter != null)
		{
			if(depth < currentChapter.entries.size() - 1)
				return currentChapter.entries.get(depth+1);
			else
				return getPageAt(end+1,0);
		}
		return null;
	}
	
	@Override
	public Segment getPrevPage(Segment element)
	{
		if(element == null)
			return null;
		int end = element.getEndOffset();
		int depth = element.getDepth();
		if(depth > 0)
			return getPageAt(end,depth-1);
		else if(end == 0)
			return null;
		if(currentChapter == null || (end - 1) != currentChapter.end)
			currentChapter = buildChapter(--end);
		if(currentChapter != null && currentChapter.entries.size() > 0)
			return currentChapter.entries.get(currentChapter.entries.size()-1);
		return null;
	}
	
	/**
	 * True only for the first segment of the first chapter.
	 */
	@Override
	public boolean canDraw(Segment element)
	{
		return element != null && element.getEndOffset() == 0 && element.getDepth() == 0;
	}

	@Override
	public boolean isPageRendered(Segment element) {
		return element != null && element.getEndOffset() == chapters.size() - 1 && element.getDepth() == chapters.get(element.getEndOffset()).pageCount - 1;
	}	
	
	@Override
    public boolean hasPage(Segment element)
	{
		if(element == null)
			return false;
		int pageCount = chapters.get(element.getEndOffset()).pageCount;
		if(pageCount >= 0)
			return element.getDepth() == pageCount - 1;
		return false;
	}
	
	/**
	 * Scales progress by the chapter's character count and returns the text segment containing
	 * that character, with endLine set to the offset inside it. Example: offset 5000 and progress
	 * 0.2 give character 1000. Position 0, or no matching segment, falls back to the first
	 * segment.
	 */
	private Segment getElementAtProgress(int chapterIndex,float progress) {
		if(currentChapter == null || chapterIndex != currentChapter.end)
			currentChapter = buildChapter(chapterIndex);
		if(currentChapter == null || currentChapter.entries.size() <= 0)
			return null;
		
		int startLine = (int)(progress*chapters.get(chapterIndex).offset);
		if(startLine == 0)
			return currentChapter.entries.size() > 0 ? currentChapter.entries.get(0) : null;
		Segment element = null;
		for(int i=0;i<currentChapter.entries.size();i++)
		{
			element = currentChapter.entries.get(i);
			int length = element.mode == 1 ? ((String)element.payload).length() : 0;
			if(startLine >= element.startLine && startLine < element.startLine + length)
			{
				element.endLine = startLine - element.startLine;
				return element;
			}
		}
		return currentChapter.entries.get(0);
	}

	/**
	 * The bounds-only decode reads from the stream, so callers open a second stream for the real
	 * decode. The factor is the larger integer ratio of image to target size. Example: 1200x1800
	 * against 400x600 gives max(3, 3) = 3; an image smaller than the target gives 0 and keeps 1.
	 */
	public static int computeSampleSize(InputStream inputStream, int maxWidth, int maxHeight) {
		int sampleSize = 1;
		if(inputStream == null)
			return 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		if(options.outWidth > 0 && options.outHeight > 0 && maxWidth > 0 && maxHeight > 0)
		{
			int max = Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight);
			if(max > 0)
				sampleSize = max;
		}
		return sampleSize;
	}

	public static Bitmap decodeSampledBitmap(InputStream inputStream, int inSampleSize) {
		if(inputStream == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeStream(inputStream, null, options);
	}
	
	/**
	 * Linear search for the first item with this id; null when id is null or not found.
	 */
	private String resolveManifestHref(String id) {
		if(id == null)
			return null;
		ManifestItem item;
		for(int i=0;i<manifestItems.size();i++)
		{
			item = manifestItems.get(i);
			if(item.id != null && item.id.equals(id))
				return item.href;
		}
		return null;
	}
	
	/**
	 * Prefers the item with id "cover", then the first image item whose id contains "cover", then
	 * the first image item of any id; null when the manifest has no image.
	 */
	private String findCoverHref() {
		String coverHref = resolveManifestHref("cover");
		if(coverHref == null)
		{
			ManifestItem item;
			String firstImage = null;
			for(int i=0;i<manifestItems.size();i++)
			{
				item = manifestItems.get(i);
				if(item.mediaType != null && item.mediaType.startsWith("image/"))
				{
					if(firstImage == null)
						firstImage = item.href;
					if(item.id.contains("cover"))
					{
						coverHref = item.href;
						break;
					}
				}
			}
			if(coverHref == null)
				coverHref = firstImage;
		}
		return coverHref;
	}

	/**
	 * Sets coverPath to the cover href under basePath. When that names an HTML, XHTML or XML page,
	 * it replaces coverPath with basePath plus the src of the page's first img, so the cover can
	 * be read as an image.
	 */
	private void resolveCoverFromHtml(String coverHref) {
		coverPath = basePath + coverHref;
		if(!coverPath.endsWith(".html") && !coverPath.endsWith(".xml") && !coverPath.endsWith(".xhtml"))
			return;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream inputStream = openEntry(coverPath);
			if(inputStream == null)
				return;
			parser.setInput(inputStream, "utf-8");
			int type = parser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT)
			{
				switch(type)
				{
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("img"))
					{
						coverPath = basePath + parser.getAttributeValue(null, "src");
						if(coverPath != null && coverPath.length() > 0)
						{
							inputStream.close();
							return;
						}
					}
					break;
				}
				type = parser.next();
			}
			inputStream.close();
		}catch(XmlPullParserException e)
		{
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Bitmap getCover() {
		// The target box is a third of the screen; the XOR swap makes w the smaller side. Example:
		// 1920x1080 gives 640x360, swapped to 360x640.
		int w = GlobalVar.screenDisplay.x/3;
		int h = GlobalVar.screenDisplay.y/3;
		if(w > h)
		{
			w ^= h;
			h ^= w;
			w ^= h;
		}
		// Once coverPath is set, its result is returned and cached even when decoding gives null;
		// the name-based searches run only when coverPath is null.
		if(coverPath != null)
		{
			Bitmap bitmap = loadCoverBitmap(w, h);
			CoverCache.getInstance().saveCover(bookId, bitmap);
			return bitmap;
		}
		Bitmap bitmap = loadImageEntry("cover.jpg", w, h);
		if(bitmap != null)
		{
			CoverCache.getInstance().saveCover(bookId, bitmap);
			return bitmap;
		}
		bitmap = loadImageEntry("OPS/images/cover.jpg", w, h);
		if(bitmap != null)
		{
			CoverCache.getInstance().saveCover(bookId, bitmap);
			return bitmap;
		}
		bitmap = loadImageEntry("OEBPS/images/cover.jpg", w, h);
		if(bitmap != null)
		{
			CoverCache.getInstance().saveCover(bookId, bitmap);
			return bitmap;
		}
		// "cover." is tried before "cover", so entries with that prefix and an extension are found
		// before other names that contain "cover".
		bitmap = findImageByName("cover.", w, h);
		if(bitmap != null)
		{
			CoverCache.getInstance().saveCover(bookId, bitmap);
			return bitmap;
		}
		bitmap = findImageByName("cover", w, h);
		if(bitmap != null)
		{
			CoverCache.getInstance().saveCover(bookId, bitmap);
			return bitmap;
		}

		// Last resort: the package file is parsed here only to find the cover, using the same
		// basePath steps as parseBook.
		String opfPath = findRootfilePath();
		if(opfPath == null)
			return null;

		String base = new File(opfPath).getParent();
		if(base != null)
			basePath += base;
		if(basePath == null)
			basePath = "";
		else if(basePath.length() > 0 && (!basePath.endsWith(File.separator)))
			basePath += File.separator;

		parseOpf(opfPath);

		if(coverPath != null)
		{
			bitmap = loadCoverBitmap(w, h);
			CoverCache.getInstance().saveCover(bookId, bitmap);
			return bitmap;
		}
		return null;
	}
	
	/**
	 * Looks up the name exactly and opens the entry twice, once to measure and once to decode;
	 * maxSide and minSide are passed on as the width and height limits.
	 */
	private Bitmap loadImageEntry(String name,int maxSide,int minSide)
	{
		InputStream inputStream = openEntryExact(name);
		if(inputStream == null)
			return null;
		int sampleSize = computeSampleSize(inputStream, maxSide,minSide);
		InputStream decodeStream = openEntryExact(name);
		Bitmap bitmap = decodeSampledBitmap(decodeStream, sampleSize);
		closeStream(decodeStream);
		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Tries entries in archive order whose name contains name and returns the first that decodes.
	 */
	private Bitmap findImageByName(String name,int maxSide,int minSide) {
		try {
			if(zipFile == null)
				zipFile = new ZipFile(this.filePath);
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			ZipEntry entry = null;
			while(enumeration.hasMoreElements())
			{
				entry = enumeration.nextElement();
				if(entry.getName().contains(name))
				{
					InputStream inputStream = zipFile.getInputStream(entry);
					int sampleSize = computeSampleSize(inputStream, maxSide, minSide);
					InputStream decodeStream = zipFile.getInputStream(entry);
					Bitmap bitmap = decodeSampledBitmap(decodeStream, sampleSize);
					closeStream(decodeStream);
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(bitmap != null)
						return bitmap;
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the local copy so the field is read once; the entry is opened twice, first to measure
	 * and then to decode.
	 */
	public Bitmap loadCoverBitmap(int w, int h) {
		String coverPath = this.coverPath;
		if(coverPath == null)
			return null;
		InputStream inputStream = openEntry(coverPath);
		if(inputStream == null)
			return null;
		int sampleSize = computeSampleSize(inputStream, w,h);
		InputStream decodeStream = openEntry(coverPath);
		Bitmap bitmap = decodeSampledBitmap(decodeStream, sampleSize);
		closeStream(decodeStream);
		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * SAX handler that turns one chapter document into segments of the Catalog. Text under p,
	 * strong, span and h1–h6 goes into one buffer for the whole body, with '\n' after each closing
	 * p, and becomes a single segment at the body's end. Text under any other style, and each
	 * image, becomes a segment at once, so these precede the buffered text in the list.
	 * currentStyle is never reset by end tags and stays until another recognized start tag.
	 */
	class ChapterHandler extends DefaultHandler
	{
		Catalog chapter;
		String currentTag = null;
		int chapterIndex = 0;
		int elementIndex = 0;
		boolean inBody = false;
		ElementStyle currentStyle = ElementStyle.EPS_NULL;
		StringBuffer paragraphBuffer = new StringBuffer();
		String baseDir;
		
		/**
		 * baseDir is the chapter's directory, against which image src values are resolved; a
		 * chapter at the archive root gives "".
		 */
		public ChapterHandler(Catalog chapter,String path)
		{
			this.chapter = chapter;
			this.chapterIndex = chapter.end;
			baseDir = new File(path).getParent();
			if(baseDir == null)
				baseDir = "";
			else if(baseDir.endsWith(File.separator))
				baseDir = baseDir.substring(0, baseDir.length());
		}
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			// Namespace-aware parsing can leave qName empty, so the local name is used.
			currentTag = qName.length() == 0?localName:qName;
			if(currentTag.equals("body"))
			{
				inBody = true;
			}
			// Elements before body are ignored; inBody is cleared again at the body's end.
			if(!inBody)
				return;
			
			if(currentTag.equals("p") || currentTag.equals("strong") || currentTag.equals("span"))
				currentStyle = ElementStyle.EPS_PARAGRAPH;
			else if(currentTag.equals("h1") || currentTag.equals("h2") || currentTag.equals("h3") || currentTag.equals("h4") || currentTag.equals("h5") || currentTag.equals("h6"))
				currentStyle = ElementStyle.EPS_HEAD;
			else if(currentTag.equals("img"))
			{
				currentStyle = ElementStyle.EPS_IMG;
				String src = attributes.getValue("src");
				addImage(src);
			}
			else if(currentTag.equals("image"))
			{
				currentStyle = ElementStyle.EPS_IMG;
				String src = attributes.getValue("xlink:href");
				addImage(src);
			}			
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {			
			super.endElement(uri, localName, qName);
			if(qName.length() == 0)
				qName = localName;
			// Flushes the buffered paragraphs as one indented text segment and empties the buffer,
			// ready for another body.
			if(qName.equals("body"))
			{	
				inBody = false;
				String content = paragraphBuffer.toString();
				if(content != null && content.length() > 0)
				{
					Segment element = new Segment(bookId,chapterIndex,elementIndex++,1,addIndent(content));
					this.chapter.entries.add(element);
				}
				paragraphBuffer.delete(0, paragraphBuffer.length());
				return;
			}
			else if(qName.equals("p"))
			{
				paragraphBuffer.append('\n');
			}
			currentTag = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			if(!inBody)
				return;
			
			switch(currentStyle)
			{
			case EPS_PARAGRAPH:
			case EPS_HEAD:
				paragraphBuffer.append(ch, start, length);
				break;
			default:
				// Skips empty chunks and chunks made of a single newline.
				if(length > 0 && (length != 1 || ch[start] != '\n'))
				{
					Segment element = new Segment(bookId,chapterIndex,elementIndex++,1,addIndent(String.valueOf(ch, start, length)));
					this.chapter.entries.add(element);
				}
				break;
			}
		}
		
		/**
		 * Reads only the image bounds and stores width, height and resolved path in a mode-4
		 * segment; missing or undecodable images add nothing.
		 */
		private void addImage(String src) {
			
			String path = resolveRelativePath(baseDir, src);
			InputStream input = openEntry(path);
			if(input == null)
				return;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);
			closeStream(input);
			if(options.outWidth > 0 && options.outHeight > 0)
			{
				SegmentPayload payload = new SegmentPayload(options.outWidth, options.outHeight, path);
				Segment element = new Segment(bookId,chapterIndex,elementIndex++,4,payload);
				this.chapter.entries.add(element);
			}
		}
	}
	
	/**
	 * Opens the archive if needed, reopens and retries once when the lookup throws
	 * IllegalStateException, and falls back to backslash separators for archives that store names
	 * that way. Returns null on any failure; the caller closes the stream.
	 */
	private InputStream openEntry(String filePath)
	{
		if(filePath == null)
			return null;
		InputStream inputStream = null;
		try {
			if(zipFile == null)
				zipFile = new ZipFile(this.filePath);
			ZipEntry entry = null;
			try{
				entry = zipFile.getEntry(filePath);
			}catch(java.lang.IllegalStateException e)
			{
				e.printStackTrace();
				zipFile = new ZipFile(this.filePath); 
				entry = zipFile.getEntry(filePath);
			}			
			if(entry == null)
				entry = zipFile.getEntry(filePath.replace('/', '\\'));
			if(entry != null)
				inputStream = zipFile.getInputStream(entry);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * Same as openEntry but without the backslash fallback, so only the exact name is found.
	 */
	private InputStream openEntryExact(String filePath)
	{
		if(filePath == null)
			return null;
		InputStream inputStream = null;
		try {
			if(zipFile == null)
				zipFile = new ZipFile(this.filePath);
			ZipEntry entry = null;
			try{
				entry = zipFile.getEntry(filePath);
			}catch(java.lang.IllegalStateException e)
			{
				e.printStackTrace();
				zipFile = new ZipFile(this.filePath); 
				entry = zipFile.getEntry(filePath);
			}			
			if(entry != null)
				inputStream = zipFile.getInputStream(entry);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	private static void closeStream(InputStream stream)
	{
		if(stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns ZipEntry.getSize, the uncompressed size in bytes, with the same retry and backslash
	 * fallback as openEntry; 0 when the path is null or not found.
	 */
	private long getEntrySize(String filePath)
	{
		if(filePath == null)
			return 0;
		long size = 0;
		try {
			ZipEntry entry = null;
			try{
				entry = zipFile.getEntry(filePath);
			}catch(java.lang.IllegalStateException e)
			{
				e.printStackTrace();
				zipFile = new ZipFile(this.filePath); 
				entry = zipFile.getEntry(filePath);
			}			
			if(entry == null)
				entry = zipFile.getEntry(filePath.replace('/', '\\'));
			if(entry != null)
				size = entry.getSize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	@Override
	public void open()
	{
		ReadingState info = new ReadingState();
		if(saveState(info))
		{
			ObjectFileUtil.saveObject(getInfoFile(), info);
		}
	}
	
	@Override
	public boolean isReady()
	{
		Object object = ObjectFileUtil.loadObject(getInfoFile());
		if(object == null)
		{
			File file = new File(getInfoFile());
			if(file.exists() && file.isFile())
			{
				file.delete();
			}
			includeSpine = true;
			return false;
		}
		String clazz = object.getClass().getName();
		if(clazz.endsWith(".ReadingState"))
		{
			return restoreState((ReadingState)object);
		}
		return false;
	}
	
	@Override
	public Bitmap renderPage(Object key,int w,int h,int rotate,int align)
	{
		if(key == null)
			return null;
		InputStream inputStream = openEntry((String) key);
		if(inputStream == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream,null,options);
		closeStream(inputStream);
		return bitmap;
	}
	
	/**
	 * Built from ideographic spaces (U+3000).
	 */
	String indentTwo = "　　";
	String indentOne = "　";
	
	/**
	 * Brings leading indentation to two characters. Example: four leading spaces are cut to their
	 * last two; "abc" becomes two ideographic spaces plus "abc"; " abc" gets one ideographic space
	 * in front; a text of two characters always gets one. Empty text is returned unchanged.
	 */
	private String addIndent(String text)
	{
		if(text.length() <= 0)
			return text;
		int head = 0;
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			if(c == ' ' || c == '　')
				head++;
			else
				break;
		}
		if(head > 2)
			return text.substring(head-2);
		else if(text.length() <= 1)
			return indentTwo+text;
		else if(text.length() == 2)
			return indentOne+text;
		else
		{
			char c1 = text.charAt(0);
			char c2 = text.charAt(1);
			boolean indent1 = false;
			boolean indent2 = false;
			if(c1 == ' ' || c1 == '　')
				indent1 = true;
			if(c2 == ' ' || c2 == '　')
				indent2 = true;
			if(indent1)
			{
				if(indent2)
					return text;
				else
					return indentOne+text;
			}
			else
				return indentTwo+text;
		}
	}
}
