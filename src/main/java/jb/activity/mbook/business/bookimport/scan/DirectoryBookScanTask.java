/*
 * Lists a single directory level for the import screen, on the AsyncTask background thread. scan
 * resets the result list, and scanDirectory turns each subdirectory into a BookItem with type -1
 * and its entry count. Each file whose layout format passes isSupportedType becomes a BookItem
 * with its format, its size and whether the shelf already holds that path. The shelf list is read
 * once in the constructor, so books added to the shelf later are not marked.
 */
package jb.activity.mbook.business.bookimport.scan;

import android.os.AsyncTask;

import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import jb.activity.mbook.utils.log.Logger;
import com.jb.layout.DefaultLayout;
import jb.activity.mbook.business.bookimport.BookItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DirectoryBookScanTask extends AsyncTask<String, Integer, ArrayList<BookItem>> {
	private String rootPath = "";
	private boolean running = true;
	private int matchCount = 0;
	private List<BookRecord> existingBooks = null;
	private ArrayList<BookItem> books = null;

	@Override
	protected ArrayList<BookItem> doInBackground(String... params) {
		return scan(params);
	}

	public DirectoryBookScanTask(String dirPath) {
		this.rootPath = dirPath;
		existingBooks = BookManager.getInstance().getShelfBooks();
	}

	protected ArrayList<BookItem> scan(String... param) {
		books = new ArrayList<BookItem>();

		scanDirectory(this.rootPath);

		return books;
	}

	// 只列出当前目录一层：子目录和可读文档
    private void scanDirectory(String curPath){
		if(!running) return;

		File dir = new File(curPath);
		File[] files = dir.listFiles();
		if(files==null || files.length == 0)
			return;

		for(File childFile : files){
			// Used only for logging; the text after the last slash, e.g. /sdcard/Books/a.txt gives
			// a.txt.
			String childPath = childFile.getPath().substring(childFile.getPath().lastIndexOf("/") + 1);
			Logger.debug("ScanFile","childPath : " + childPath);
			if(childFile.isDirectory()){
				// An unreadable directory makes listFiles return null, which counts as 0 entries;
				// hidden entries are counted like any other.
				int numFiles = childFile.listFiles()==null? 0:childFile.listFiles().length;
				BookItem bookItem=new BookItem(childFile.getName(), childFile.getPath(), formatModifiedTime(childFile), -1, numFiles);
				books.add(bookItem);
			}else{
				int formatType = DefaultLayout.getFormat(childFile.getName());
				if(isSupportedType(formatType)){
					//该文件为可用文档 ,将信息加入books中
					String fullName=childFile.getName();
					// The title drops everything from the last dot, so a.b.txt becomes a.b.
					BookItem bookItem=new BookItem(fullName.substring(0, fullName.lastIndexOf(".")),
							childFile.getPath(),
							formatModifiedTime(childFile),
							DefaultLayout.getFormat(fullName),
							fileSize(childFile),
							hasExistingRecord(childFile.getPath()));
					books.add(bookItem);
				}
			}
		}
    }

	private String formatModifiedTime(File file){
		long date = file.lastModified();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Date d1=new Date(date);
		return df.format(d1);
	}

	/**
	 * Linear search by exact path string. Each hit raises matchCount, so checking the same path
	 * twice counts it twice.
	 */
	public boolean hasExistingRecord(String path){
		if(existingBooks==null)
			return false;
		for(int i=0;i<existingBooks.size();i++){
			BookRecord book=existingBooks.get(i);
			if(book.filePath.equals(path)){
				matchCount++;
				return true;
			}
		}
		return false;
	}

	private long fileSize(File file){
		if(file.exists()&&file.isFile())
			return file.length();
		else
			return 0;
	}


	/**
	 * Number of files found that were already on the shelf; it is only complete once the scan has
	 * finished.
	 */
	public int getMatchCount(){
		return matchCount;
	}

	public boolean isSupportedType(int formatType){
		if(formatType==2 || formatType==1 || formatType==3)
			return true;
		return false;
	}

}
