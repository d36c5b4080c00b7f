package jb.activity.mbook.business.bookimport;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvino.BaseActivity;
import com.obvino.bookshelf.BookShelfSync;
import com.obvino.database.BookManager;
import com.obvino.view.TopView;

import java.util.ArrayList;
import java.util.Arrays;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.adapter.BookImportAdapter;
import jb.activity.mbook.business.bookimport.scan.RecursiveBookScanTask;
import jb.activity.mbook.business.bookimport.scan2.ScanDialog;
import jb.activity.mbook.business.bookimport.until.BookSorter;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * Book import, opened from the shelf's "•••" menu: scans external storage for TXT, EPUB and UMD
 * files under the scan dialog, lists them by name, and puts the chosen ones on the shelf.
 */
public class BookImportActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private BookImportAdapter adapter;
	private RecursiveBookScanTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_import);
		TopView topView = (TopView) findViewById(R.id.book_import_top);
		topView.setBacktTitle(R.string.book_import);
		topView.setBaseActivity(this);
		TopViewUtil.setup(this, topView);
		adapter = new BookImportAdapter(this);
		ListView list = (ListView) findViewById(R.id.book_import_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.book_import_add).setOnClickListener(this);

		final ScanDialog dialog = new ScanDialog(this);
		task = new RecursiveBookScanTask(new ArrayList<String>(Arrays.asList("txt", "epub", "umd")), 0) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				dialog.setCounts(getScannedCount(), getEpubCount(), getTxtCount(), getUmdCount());
			}

			@Override
			protected void onPostExecute(ArrayList<BookItem> books) {
				dialog.dismiss();
				adapter.getItems().addAll(BookSorter.getInstance().sort(2, books));
				adapter.notifyDataSetChanged();
			}
		};
		dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task.stop();
			}
		});
		dialog.show();
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.toggleItem(position, view);
	}

	/** "Add to shelf": the chosen files become local books on the shelf. */
	@Override
	public void onClick(View v) {
		for (int position : adapter.getSelectedPositions()) {
			BookItem item = adapter.getItems().get(position);
			BookManager.getInstance().insertBook(BookManager.getInstance().createRecord(item.getName(), item.getPath(), item.getType()));
		}
		BookShelfSync.getInstance().refreshShelf(true);
		finish();
	}

	@Override
	protected void onDestroy() {
		task.stop();
		super.onDestroy();
	}
}
