/*
 * Keeps a small window of laid-out pages around the reader's current page, doing all layout on one
 * low-priority background thread. The public request methods and loadPage only post messages, and
 * MessageHandler runs them one at a time, so fillPages, reset and the redraw passes never overlap.
 * The ordered list of chapter blocks is shared with callers under lock, and the PageCache reports
 * evictions through onPageEvicted so blocks out of range are dropped. When the window reaches
 * either end of the loaded blocks, the listener is asked for the neighbouring chapter and answers
 * through addBlock, which posts another fill.
 */
package com.jb.f.layout;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jb.page.BitmapPool;
import jb.activity.mbook.utils.log.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * keep window on page cache
 */
public class PageScheduler implements PageCache.EvictListener {
	
	public interface PageListener {
		public void onReset();
		public void onLayoutChanged();
		public void onPagesFilled();
		public void onNextChapter(TextBlock current);
		public void onPrevChapter(TextBlock current);
		public void postInvalidate();
	}

	/**
	 * 1 after construction or reset, 2 while a load is queued or running, and 3 once a load
	 * finished with no newer one queued. isReady, prevPage and hasNextPage require 3.
	 */
	private int state = 1;
	
	private final static int MSG_START = 1;
	private final static int MSG_REQUEST_NEXTBLOCK = 4;
	private final static int MSG_REQUEST_PREVBLOCK =5;
	private final static int MSG_FILL = 7;
	private final static int MSG_DRAW =11; 
	private final static int MSG_REMOVE_HIGHT_LIGHT= 12; 
	private final static int MSG_INVALIDATE= 13; 
	private final static int MSG_RELEASE = 8;
	private final static int MSG_RESET = 10;
	private final static int MSG_REDRAW = 9;
	
	
	HandlerThread handlerThread = null;
	Handler handler = null;

	/**
	 * A zero-length array used only as a monitor, guarding blocks and the state change around
	 * MSG_START.
	 */
	private byte[] lock = new byte[0];
	private LinkedList<TextBlock> blocks = new LinkedList<TextBlock>();
	private PageCache pages = null; 
	private TextRun currentChapter = null;
	private int currentIndex = 0;
    /**
     * Set when the listener has been asked for a neighbouring chapter and cleared by addBlock or
     * reset, so fills do not repeat a request that is still outstanding.
     */
    private boolean nextPending = false;
    private boolean prevPending = false;
    
    /**
     * The last page handed out by prevPage or nextPage; fillPages measures the window from this
     * page's position in the cache.
     */
    private TextPage currentPage = null;
    
    private PageListener listener = null;
	
	/**
	 * The thread is started before the handler is built because getLooper waits until the thread's
	 * looper exists.
	 */
	public PageScheduler() {
		handlerThread = new HandlerThread("PageScheduler");
		handlerThread.setPriority(Thread.MIN_PRIORITY);
		handlerThread.start();
		handler = new MessageHandler(handlerThread.getLooper());
		pages = new PageCache(this);
	}
	
	public void setListener(PageListener listener) {
		this.listener = listener;
	}
	
	public int getState() {
		return state;
	}
	
	public int getBlockCount() {
		return blocks.size();
	}
	
	public void requestFill() {
		handler.sendEmptyMessage(MSG_FILL);
	}
	
	public void requestRelease() {
		handler.sendEmptyMessage(MSG_RELEASE);
	}

	public void requestRedraw() {
		handler.sendEmptyMessage(MSG_REDRAW);
	}
	
	public void requestDraw(TextPage page) {
		Message msg = handler.obtainMessage(MSG_DRAW,page);
		handler.sendMessage(msg);
	}
	
	public void requestRecycle(TextPage page) {
		Message msg = handler.obtainMessage(MSG_REMOVE_HIGHT_LIGHT,page);
		handler.sendMessage(msg);
	}
	
	public void requestInvalidate() {
		Message msg = handler.obtainMessage(MSG_INVALIDATE);
		handler.sendMessage(msg);
	}
	
	/**
	 * Appends the block when nextChpt is true and prepends it otherwise. The matching pending flag
	 * is cleared even for a null block, so a later fill can ask again. A fill is posted only for a
	 * real block and only while the cache already holds pages.
	 */
	public boolean addBlock(TextBlock actBlock,boolean nextChpt){
		if (nextChpt){
			if (actBlock!=null){
				synchronized (lock) {
					blocks.add(actBlock);
				}
			}
	        nextPending = false;
		}
		else {
			if (actBlock!=null){
				synchronized (lock) {
					blocks.add(0,actBlock);
				}
			}
	        prevPending = false;
		}
		
		if ( actBlock!=null  && pages.size() > 0)
			handler.sendEmptyMessage(MSG_FILL);
		
		return true;
	}
	
	public TextBlock getBlock(int index) {
		return blocks.get(index);
	}
	
	/**
	 * Drops any load still queued, so only the latest chapter and offset are laid out. The pages
	 * in the cache stop being ready at once, so no view takes one of them while they are replaced.
	 */
	public void loadPage(TextRun currentChapter,int offset) {
		synchronized (lock) {
		handler.removeMessages(MSG_START);
		Message msg = handler.obtainMessage(MSG_START, offset, 0, currentChapter);
		handler.sendMessage(msg);
		state = 2;
		}
	}
	
	public void setCurrentChapter(TextRun currentChapter,int offset) {
		this.currentChapter = currentChapter;
		this.currentIndex = offset;
	}
	
	public boolean isReady() {
		if (pages.size() > 0 && state==3)
			return true;
		else
			return false;
	}
	
	/**
	 * Null when block is not in the list or is the last one.
	 */
	protected TextBlock nextBlock(TextBlock block) {
		TextBlock ret = null;
		synchronized (lock) {
			int index = blocks.indexOf(block);
			if(index>=0)
				if(index<blocks.size()-1)
					ret = blocks.get(index+1);
		}
		return ret;
	}
	
	public boolean isPageLoaded(TextPage page) {
		return (pages.indexOf(page) > 0);
	}
	
	/**
	 * A page missing from the cache gives index -1, which is decremented to -2 and yields null. A
	 * found page becomes currentPage and is resumed before it is returned.
	 */
	public TextPage prevPage(TextPage page) {
		TextPage ret = null;
		if(page!=null && state==3) {
			int index = pages.indexOf(page);
            if (--index >= 0) {
                ret = pages.getPage(index);
                currentPage = ret;
            }
		}
        if(ret!=null) {
            ret.resumePage();
        }
		return ret;
	}

	/**
	 * With a page, true only when it is cached and is not the last cached page. With null, checks
	 * whether the cache holds the first line of the segment at the current offset.
	 */
	public boolean hasNextPage(TextPage page) {
		if (state != 3){
			return false;
		}
		
		if(page!=null){
            int index = pages.indexOf(page);
            return (index>=0 && index<pages.size()-1);			
		}
		else{
			TextLine line = findStartLine(page);
			if(line!=null)
				return pages.containsLine(line);
			else
				return false;
		}
	}
	
	/**
	 * With null, looks up the cached page holding the line at the current offset. Any page
	 * returned becomes currentPage and is resumed.
	 */
	public TextPage nextPage(TextPage page){
		TextPage ret = null;
		if(page!=null) {
			int index = pages.indexOf(page);
            ret = pages.getPage(++index);
		} else{
			TextLine line = findStartLine(page);
			ret = pages.findPageByLine(line);
		}
		if(ret!=null) {
            currentPage = ret;
        }
        if(ret!=null) {
            ret.resumePage();
        }
		return ret;
	}

	/**
	 * For a page, returns the line after its last line, which may belong to the next run or block.
	 * For null, returns the first line of the segment containing currentIndex in the current
	 * chapter's block, or null when no segment contains it.
	 */
	public TextLine findStartLine(TextPage page) {
		TextLine line = null;
		if(page!=null) {
			List<TextLine> lines = page.getItems();
			line = lines.get(lines.size()-1);
			line = nextLine(line);
		}
		else if(currentChapter!=null && (currentChapter instanceof TextRun)){
			TextPage cur = currentChapter.getContext().findSegmentByOffset(currentIndex);
			if(cur!=null){
				line = cur.getItems().get(0);
			}	
			else{
				return null;
			}
		}
		return line;
	}

	/**
	 * Posts a reset of the loaded chapter to the scheduler thread.
	 */
	public void requestReset() {
		handler.sendEmptyMessage(MSG_RESET);
	}

	/**
	 * Drops queued resets, fills, redraws and chapter requests, but leaves queued starts and draw
	 * messages in place. After recycling pages and clearing blocks it notifies the listener.
	 */
	private void reset() {
		handler.removeMessages(MSG_RESET);
		handler.removeMessages(MSG_FILL);
		handler.removeMessages(MSG_REDRAW);
		handler.removeMessages(MSG_REQUEST_NEXTBLOCK);
		handler.removeMessages(MSG_REQUEST_PREVBLOCK);
		currentPage = null;
	    nextPending = false;
	    prevPending = false;
	    state = 1;
	    pages.recycleAll();
	    synchronized (lock) {
	    	blocks.clear();
	    }
        if(listener!=null) {
            listener.onReset();
        }
	}
	
	/**
	 * First lays out every block that lacks segments, and relayouts a block whose first run is
	 * stale. It then extends the cache forward and backward around currentPage, following segment
	 * order across block boundaries.
	 */
	private void fillPages() {
		
        // create pages
        for(int i=0;i<blocks.size();i++) {
            TextBlock cur = blocks.get(i);
            List<TextRun> runs = cur.getRuns();
            
            if(runs.size()==0)
                continue;
            if(runs.get(0).isStale())
                cur.clearSegments();
            if(cur.getSegmentCount()>0)
                continue;
            
            TextRun.layoutBlock(cur, runs);
        }

	    // check and fill after current page
		int curPos = pages.indexOf(currentPage);
		if(curPos<0) {
            curPos = 0;
        }
		// delta is the number of pages to add so the current page is followed by two more. With 5
		// cached pages and current at 2, 3 - 3 gives 0; an empty cache gives 3.
		int delta = (2 - (pages.size() - curPos)) + 1;
		
		if (delta>0) {
			TextPage lastPage = null;
			if (pages.size()>0) {
                lastPage = pages.getPage(pages.size() - 1);
            }
            for(int i=0;i<delta;i++){
                // move to next page
                if(lastPage==null && currentChapter!=null){
                    // With nothing cached yet, the walk starts at the segment holding
                    // currentIndex, or else at the block's first segment, in which case
                    // currentIndex moves to that segment's start.
                    TextBlock block = currentChapter.getContext();
                    TextPage cur = block.findSegmentByOffset(currentIndex);
                    if(cur == null) {
                        cur = block.getSegment(0);
                        if(cur!=null) {
                            currentIndex = cur.getStartOffset();
                        }
                    }
                    lastPage = cur;
                }
                else if(lastPage!=null && lastPage.getSelected()) { // current selected
                    // From a selected page, the walk steps to the next segment of its block, or
                    // after the block's last segment to the first segment of the next block. If no
                    // block follows, the walk ends.
                    TextBlock blk = lastPage.getSource();
                    if (blk.isLastSegment(lastPage)) {
                        // multi chapter
                        int index = blocks.indexOf(blk);
                        if (index < blocks.size()-1) {
                            lastPage = blocks.get(index + 1).getSegment(0);
                        }
                        else {
                            lastPage = null;
                        }
                    }
                    else {
                        lastPage = lastPage.getSource().getNextSegment(lastPage);
                    }
                }

                if (lastPage==null) {
                    break;
                }

                pages.addPage(lastPage,true);
            }

            // Asks for the next chapter unless the walk ended on a selected page or a request is
            // already pending.
            if(!((lastPage!=null && lastPage.getSelected())||nextPending)) {
                Logger.log("MSG_REQUEST_NEXTBLOCK");
                handler.sendEmptyMessage(MSG_REQUEST_NEXTBLOCK);
            }
        }
		// check and fill before current page
		
		int prevRequired = 2 - curPos;
		TextPage firstPage = null;
        if (pages.size() > 0) {
            firstPage = pages.getPage(0);
        } else {
            // An empty cache means nothing could be shown, so no previous chapter is requested.
            return;
        }
        // Two pages are wanted before the current one (prevRequired = 2 - curPos): curPos 0 walks
        // back twice, and curPos 2 or more does not walk at all.
        for(int i=0;i<prevRequired;i++) {
            TextBlock blk = firstPage.getSource();
            // At a block's first segment the walk moves to the previous block's last segment. If
            // there is no earlier block, the walk ends.
            if (blk.isFirstSegment(firstPage)) {
                // multi-chapter
                int index = blocks.indexOf(blk);
                if (index > 0) {
                    firstPage = blocks.get(index - 1).getLastSegment();
                }
                else {
                    firstPage = null;
                }
            }
            else {
                firstPage = firstPage.getSource().getPreviousSegment(firstPage);
            }

            if (firstPage==null) {
                break;
            }

            pages.addPage(firstPage,false);
        }

		// If the backward walk did not run, firstPage is still the first cached page, so the
		// request depends on that page.
		if((firstPage!=null && firstPage.getSelected()) || prevPending) {
            return;
        }
		
		handler.sendEmptyMessage(MSG_REQUEST_PREVBLOCK);
	}

	public TextRun getCurrentChapter() {
		return currentChapter;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_START) {
				state = 2;
                // Clearing queued resets keeps an earlier reset from wiping the pages this load
                // builds.
                handler.removeMessages(MSG_RESET);

                TextRun currentChapter = (TextRun) msg.obj;
			    int offset = msg.arg1;
		        pages.recycleAll();
                BitmapPool.getInstance().fillPool();

				PageScheduler.this.currentChapter = currentChapter;
				PageScheduler.this.currentIndex = offset;
                PageScheduler.this.currentPage = null;
                fillPages();
				// a load queued meanwhile replaces these pages
				synchronized (lock) {
					state = handler.hasMessages(MSG_START) ? 2 : 3;
				}
	    		if(listener!=null) {
                    listener.onLayoutChanged();
                }
			} else if (msg.what == MSG_REQUEST_NEXTBLOCK) {
                // Requires at least one block; the pending flag stops duplicate requests until
                // addBlock answers.
                if (!nextPending&&listener!=null && blocks.size()>0) {
                    nextPending = true;
                    listener.onNextChapter(blocks.get(blocks.size() - 1));
                }
            }else if (msg.what == MSG_REQUEST_PREVBLOCK) {
                if (!prevPending&&listener!=null && blocks.size()>0) {
                    prevPending = true;
                    listener.onPrevChapter(blocks.get(0));
                }
                
            } else if (msg.what == MSG_FILL) {
	    		fillPages();
	    		if(listener!=null) {
                    listener.onPagesFilled();
                }
	    	} else if(msg.what == MSG_RELEASE) {
	    		currentPage = null;
	    		blocks.clear();
	    		pages.clear();
		        BitmapPool.getInstance().clearPool();
	            // Quitting the looper ends the thread, and messages posted afterwards are not
	            // handled.
	            handler.getLooper().quit();
	    	} 
	    	else if(msg.what == MSG_REDRAW) {
	    		for(int i = 0; i < pages.size(); i++){
	    			Logger.log("redraw index:" + i);
	    			// Each page is hidden while it redraws, then shown again.
	    			pages.getPage(i).setVisible(false);
                    pages.getPage(i).reDraw();
	    			pages.getPage(i).setVisible(true);
                }
	    		if(listener!=null) {
                    listener.onLayoutChanged();
                }
	    	} else if(msg.what == MSG_DRAW) {
	    		((TextPage)msg.obj).reDraw();
	    		if(listener!=null) {
                    listener.postInvalidate();
                }
	    	} else if (msg.what == MSG_RESET) {
	    		reset();
	    	} else if (msg.what == MSG_REMOVE_HIGHT_LIGHT){
	    		((TextPage)msg.obj).drawHighlight();
	    		if(listener!=null)
                    listener.postInvalidate();
	    	} else if(msg.what == MSG_INVALIDATE) {
                for(int i = 0; i < pages.size(); i++){
                    pages.getPage(i).refresh();
                }
	    		if(listener!=null) {
                    listener.postInvalidate();
                }
	    	}
		}
	}

	/**
	 * Trims blocks beyond those the cache still shows. On a next-side eviction it drops every
	 * block after the owner of the last cached line; otherwise it drops every block before the
	 * owner of the first cached line. With blocks A, B, C, D and the first cached line in B, cnt
	 * is 3 and only A is removed.
	 */
	@Override
    public void onPageEvicted(TextPage page,boolean nextPage) {
	    if(pages.size()>0) {
            // drop blocks outside the range covered by the cached pages
	        if (nextPage) {
                TextPage pg = pages.getPage(pages.size() - 1);
                TextBlock blk = pg.getItems().get(
                        pg.getItems().size() - 1).owner.getContext();
                synchronized (lock) {
                    int index = blocks.indexOf(blk);
                    if (index >= 0) {
                        while (blocks.size() - 1 > index) {
                            blocks.removeLast();
                        }
                    }
                }
            }
            else {
                TextPage pg = pages.getPage(0);
                TextBlock blk = pg.getItems().get(0).owner.getContext();
                synchronized (lock) {
                    int index = blocks.indexOf(blk);
                    if (index >= 0) {
                        int cnt = blocks.size() - index;
                        while (blocks.size() > cnt) {
                            blocks.removeFirst();
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Inside a run, returns the next line. After a run's last line, returns the first line of the
	 * next run in the block, or of the first run of the next block, relaying that run out before
	 * reading it. Returns null when no block follows.
	 */
	private TextLine nextLine(TextLine line) {
		TextLine ret = null;
		TextRun run = line.owner;
		if (line.index==run.getLines().size()-1) {
			TextBlock block = run.getContext();
            int index = -1;
			if (run.getBlockIndex()==block.getRunCount()-1) {
				block = nextBlock(block);
                index = 0;
			}
			else {
                index = run.getBlockIndex()+1;
			}
			
			if (index>=0 && block!=null) {
				run = block.getRunAt(index);
				if (run!=null) {
                    run.relayout();
					ret = run.getLines().get(0);
                }
			}
		}
		else {
			ret = run.getLines().get(line.index+1);
		}
		return ret;
	}
}
