/*
 * Builds and runs a book introduction screen as an Android FrameLayout. The constructor inflates
 * the layout, looks up the child views, then bindData fills them from either a BookInfo or a
 * RecInfo handed in by the host. Later results arrive through three paths: onBookInfoLoaded
 * refreshes the same fields and the VIP discount state, setListViewData fills the recommendation
 * strip, and onImageLoaded delivers cover bitmaps. The one-cent purchase reply comes back through
 * the ResultCallback methods. Fields such as bookId, bookTitle, bookStatus, price and bought are
 * written by the binding methods and read by onClick, so clicks behave as intended only after
 * binding has run. Clicks lead to the reader, the shelf database and its sync, search, or the
 * reward dialog.
 */
package com.obvino.introduction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvino.BaseActivity;
import com.obvino.GlobalVar;
import com.obvino.account.UserInfoManager;
import com.obvino.bookshelf.BookShelfSync;
import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.LocalSettings;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.data.BookInfo;
import com.obvino.protocol.data.RecInfo;
import com.obvino.readpage.BookReadActivity;
import com.obvino.recharge.RechargeActivity;
import com.obvino.search.SearchRecomActivity;
import com.obvino.util.AnimationUtil;
import com.obvino.util.AppUtils;
import com.obvino.util.DensityUtil;
import com.obvino.util.ImageLoader;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.ToastUtils;
import com.obvino.view.LabelItemView;
import com.obvino.view.LabelWrapLayout;
import com.obvino.view.MarqueeText;
import com.obvino.view.NetFailShowView;
import com.obvino.view.dialog.RechargeDialog;
import com.jb.chapter.ChapterManager;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.ThemeColorPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves a single book, identified by bookId. It is the click listener for most of
 * its interactive children, the network callback for the one-cent request and the image-load
 * listener for covers.
 */
public class BookIntroductionView extends FrameLayout implements View.OnClickListener, ResultCallback, ImageLoader.ImageLoadListener
{
    /**
     * Created in initViews from the hosting activity. It inflates the main layout into this view.
     */
    LayoutInflater inflater;

    private MarqueeText bookName;

    private TextView bookAuthor;

    private TextView bookCategory;

    private TextView specialBefore;

    private TextView specialAfter;

    private View categoryDivider;

    private TextView pvText;

    private TextView statusText;

    private TextView briefText;

    private ImageView expandIcon;

    private TextView sizeText;

    private ImageView bookCover;

    private ImageView oneCentView;

    /**
     * Shown and hidden opposite to netFailView by showNetFail, so either the content or the retry
     * view is visible, never both.
     */
    ScrollViewExt scrollView;

    private RelativeLayout expandContainer;

    private Button buyButton;

    private Button leftButton;

    private Button addShelfButton;

    private NetFailShowView netFailView;

    private ImageView serialStyle = null;

    private ImageView allBookStyle = null;

    private ImageView specialImage = null;

    private ImageView freeImage = null;

    private ImageView htmlImage = null;

    private ImageView vipCover = null;

    private TextView vipDiscountText = null;

    /**
     * Overlay shown while the one-cent request runs. Touching it while it is visible hides it and
     * consumes the touch.
     */
    LinearLayout progressView = null;

    private RelativeLayout itemLayout = null;

    private TextView labelTitle;

    private View labelView1;

    private View labelView2;

    private LabelWrapLayout labelLayout;

    /**
     * An empty string means no cover to fetch, and loadCover then does nothing. bindData resets it
     * to empty first, so a RecInfo without a usable image never keeps a previous book's URL.
     */
    private String coverUrl = "";

    private String bookTitle;

    /**
     * Set only by markBought and never cleared here. Once true, a buy click takes the download
     * path instead of opening the reader with request code 4021.
     */
    private boolean bought = false;

    /**
     * Holds the status from the bound data, except that bindData rewrites it. A RecInfo status of
     * 0 becomes 1, and status 2 with a whole price that truncates to 0 becomes 3.
     */
    private int bookStatus;

    /**
     * Tracks whether the brief is currently shown at full length. Only the brief, expand icon and
     * expand container clicks toggle it.
     */
    private boolean briefExpanded = false;

    /**
     * Static and non-final, so the value is shared by all instances. It is both the collapsed line
     * limit and the threshold that scheduleLineCheck compares the brief's line count against.
     */
    private static int maxBriefLines = 5;

    LinearLayout recContainer = null;

    /**
     * Rebuilt in full by setListViewData. Its size alone decides whether the recommendation area
     * is visible.
     */
    ArrayList<RecBookItemView> recBooks = null;

    private View recomView;

    private LinearLayout recomLayout;

    /**
     * Image views waiting for an async cover load. onImageLoaded matches each view's tag against
     * the loaded URL. Entries are added on every cache miss in loadCover and are not removed in
     * this class.
     */
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();

    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Copied from BookInfo in updateBookInfo. No other method here reads it.
     */
    private int pageNum = 1;

    /**
     * Zero makes openReader return without doing anything. It is also the key for shelf lookups,
     * the one-cent request and reward data.
     */
    private int bookId;

    private BaseActivity activity;

    private FrameLayout rootView = null;

    /**
     * A value of 1 marks the book as free. It drives the free badge and, through isFreeBook, hides
     * the VIP discount text.
     */
    private int freeType;

    private float price;

    private int bookType;

    private boolean vipBook = false;

    private boolean freeDiscount = false;

    private boolean isFreeBook = false;

    /**
     * Last bound BookInfo or RecInfo. The author click reads the author name back from it,
     * choosing by runtime type.
     */
    private Object bookData;

    /**
     * Starts at 1, so the VIP discount text stays hidden unless a BookInfo with price 0.0 was
     * bound. Only BookInfo binding copies price into it, so a RecInfo-bound view keeps 1.
     */
    private float displayPrice = 1;

    /**
     * Set from the loaded list's VIP discount. It is formatted with String.valueOf into the
     * non-VIP-book discount message.
     */
    private float discountRate = 0;

    /**
     * Supplied by the host. It gives the current page number, takes title updates and reload
     * requests, and collects click counters through its public fields.
     */
    private HostListener hostListener;

    /**
     * Any non-zero value shows the one-cent purchase button and wires its click to
     * requestOneCentBuy.
     */
    private int oneCentFlag;
	private RewardHonorView rewardView;

    /**
     * initViews must run before bindData because binding writes into the views it looks up. The
     * host listener is stored first because bindData's retry handler calls it.
     */
    public BookIntroductionView(BaseActivity activity, Object data, HostListener hostListener)
    {
        super(activity);
        this.activity = activity;
        this.hostListener = hostListener;
        initViews();
        bindData(data);
    }

    /**
     * Three ad slots built at the end of initViews. onImageLoaded makes a slot's container visible
     * when a bitmap arrives for that slot's cover view.
     */
    private ArrayList<AdSlotHolder> adSlots;

    /**
     * Groups the container, banner image and tips text of one ad slot. Its constructor searches
     * this view's tree, so it only works after inflation.
     */
    class AdSlotHolder
    {
        ImageView cover;

        TextView tips;

        FrameLayout container;

        public AdSlotHolder(int containerId, int coverId, int tipsId)
        {
            this.container = (FrameLayout) BookIntroductionView.this.findViewById(containerId);
            cover = (ImageView) BookIntroductionView.this.findViewById(coverId);
            tips = (TextView) BookIntroductionView.this.findViewById(tipsId);
        }
    }

    /**
     * Looks up each child once and wires listeners. If inflation throws, it returns early and
     * leaves every view field null.
     */
    @SuppressWarnings("deprecation")
    private void initViews()
    {
        inflater = LayoutInflater.from(activity);
        try
        {
            // Inflating with this as the parent attaches the layout and returns this view itself.
            // rootView.findViewById and plain findViewById therefore search the same tree.
            rootView = (FrameLayout) inflater.inflate(R.layout.mb_book_introduction_layout, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return;
        }

        netFailView = (NetFailShowView) rootView.findViewById(R.id.netFailView);

        recBooks = new ArrayList<RecBookItemView>();
        bookCover = (ImageView) rootView.findViewById(R.id.bookcover);

        recomLayout = (LinearLayout) rootView.findViewById(R.id.bookrecom);
        recomView = rootView.findViewById(R.id.bookrecom_v2);
        bookName = (MarqueeText) rootView.findViewById(R.id.bookname);
        bookAuthor = (TextView) rootView.findViewById(R.id.bookauthor);
        bookCategory = (TextView) rootView.findViewById(R.id.bookcategory);
        categoryDivider = rootView.findViewById(R.id.bookcategory_v);
        specialAfter = (TextView) findViewById(R.id.book_special_after);
        specialBefore = (TextView) findViewById(R.id.book_special_befor);
        statusText = (TextView) rootView.findViewById(R.id.bookstatas);
        bookAuthor = (TextView) rootView.findViewById(R.id.bookauthor);
        pvText = (TextView) rootView.findViewById(R.id.bookpv);
        buyButton = (Button) rootView.findViewById(R.id.buy_btn);
        // The tag carries a Boolean that onClick unboxes. Starting at false routes buy clicks to
        // the download path until updateBookInfo sets true for a book priced as a whole.
        buyButton.setTag(Boolean.valueOf(false));
        addShelfButton = (Button) rootView.findViewById(R.id.add2bs_btn);
        buyButton.setOnClickListener(this);
        addShelfButton.setOnClickListener(this);
        leftButton = (Button) rootView.findViewById(R.id.button_left);
        briefText = (TextView) rootView.findViewById(R.id.bookbrief);
        expandContainer = (RelativeLayout) rootView.findViewById(R.id.linearexpand);
        briefText.setOnClickListener(this);
        expandContainer.setOnClickListener(this);
        sizeText = (TextView) rootView.findViewById(R.id.booksize);
        expandIcon = (ImageView) rootView.findViewById(R.id.bookbriefexpand);
        briefExpanded = false;
        labelTitle = (TextView) rootView.findViewById(R.id.label_text);
        labelView1 = rootView.findViewById(R.id.label_v1);
        labelView2 = rootView.findViewById(R.id.label_v2);
        progressView = (LinearLayout) rootView.findViewById(R.id.progressbarview);
        progressView.setVisibility(View.GONE);
        labelLayout = (LabelWrapLayout) rootView.findViewById(R.id.book_introduction_labelwraplayout);
        rewardView = (RewardHonorView)rootView.findViewById(R.id.rewardHonorView);
        rewardView.getIWantRewardView().setOnClickListener(this);
        // Lets a tap anywhere on the visible overlay dismiss it. When the overlay is not VISIBLE,
        // the touch is not consumed and passes on.
        progressView.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (progressView.getVisibility() == View.VISIBLE)
                {
                    progressView.setVisibility(View.GONE);

                    return true;
                }

                return false;
            }
        });

        // Starts with the collapsed-state icon. onClick swaps it for the expanded drawable and
        // back.
        expandIcon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mb_book_brief_expand_new));
        serialStyle = (ImageView) rootView.findViewById(R.id.bookstyle_serial);
        allBookStyle = (ImageView) rootView.findViewById(R.id.bookstyle_allbook);
        recContainer = (LinearLayout) rootView.findViewById(R.id.reclist);
        specialImage = (ImageView) rootView.findViewById(R.id.book_special_img);
        freeImage = (ImageView) rootView.findViewById(R.id.book_free_img);
        htmlImage = (ImageView) rootView.findViewById(R.id.book_html_img);
        vipDiscountText = (TextView) rootView.findViewById(R.id.tv_vip_discount_msg);
        scrollView = (ScrollViewExt) rootView.findViewById(R.id.scrollContainer);
        // Both callbacks are empty, so scroll movement triggers nothing in this view.
        scrollView.scrollListener = new ScrollViewExt.ScrollListener()
        {
            @Override
            public void onScrolling()
            {
            }

            @Override
            public void onScrollStopped()
            {
            }
        };
        vipCover = (ImageView) rootView.findViewById(R.id.iv_book_vip_cover);
        oneCentView = (ImageView) rootView.findViewById(R.id.imv_onecent_buy);

        itemLayout = (RelativeLayout) rootView.findViewById(R.id.bookitem);
        itemLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        bookCover.setOnClickListener(this);
        expandIcon.setOnClickListener(this);

        bookAuthor.setOnClickListener(this);
        adSlots = new ArrayList<AdSlotHolder>();
        // The three slots pair container, banner and tips ids by the same index 1 to 3.
        adSlots.add(new AdSlotHolder(R.id.adview_flyt_1, R.id.adview_banner1, R.id.adview_tips_1));
        adSlots.add(new AdSlotHolder(R.id.adview_flyt_2, R.id.adview_banner2, R.id.adview_tips_2));
        adSlots.add(new AdSlotHolder(R.id.adview_flyt_3, R.id.adview_banner3, R.id.adview_tips_3));
    }

    /**
     * Every layout pass re-runs the guide check and posts another delayed line check. Several
     * passes therefore queue several runnables.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        checkGuide();
        scheduleLineCheck();
    }

    boolean guideShown = false;

    /**
     * The first layout that finds the teaching flag set while the host is on page 0 clears the
     * flag in settings. It then sets guideShown so later layouts skip the check. If either
     * condition fails, the check repeats on the next layout.
     */
    protected void checkGuide()
    {
        if (!guideShown)
        {
            int[] coord = new int[2];
            leftButton.getLocationInWindow(coord);
            if (LocalSettings.getInstance().isTeachingIntroduction() && hostListener.getPpageNum() == 0)
            {
                LocalSettings.getInstance().setTeachingIntroduction(false);
                guideShown = true;
            }
        }
    }

    /**
     * Re-reads the shelf record for this book. openReader inserts records with type 8, and those
     * do not mark the button as added, while any other existing type does. Reward data is always
     * re-requested afterwards.
     */
    public void refresh()
    {
        BookRecord rec = BookManager.getInstance().findBook(bookId);
        if (rec != null)
        {
            if (rec.type != 8)
            {
                markAddedToShelf();
            }
        }
        requestRewardHonorData();
    }

    /**
     * On a cache hit, the cached bitmap is shown at once. On a miss, the default cover is shown,
     * the view is tagged with the URL and queued, and an async load is started with this as
     * listener. checkLocal true also calls setCover(null), which sets the same default drawable.
     * An empty coverUrl does nothing.
     */
    private void loadCover(boolean checkLocal)
    {
        if (bookCover == null)
        {
            return;
        }

        if (!"".equals(coverUrl))
        {
            Bitmap result = imageLoader.getCachedBitmap(coverUrl);
            Logger.log("Share2Dialog", "Introduce image = " + coverUrl);
            if (result != null)
            {
                bookCover.setImageBitmap(result);
            }
            else
            {
                if (checkLocal)
                {
                    setCover(null);
                }
                bookCover.setImageResource(R.drawable.mb_default_obvino_cover);
                // The tag is what onImageLoaded compares against the URL it receives, so it must
                // be set before the load starts.
                bookCover.setTag(coverUrl);
                pendingCovers.add(bookCover);
                imageLoader.loadImage(GlobalVar.bookCoverPath, coverUrl, this);
            }
        }
    }

    /**
     * Returns 0 when the list was never created, so callers need no null check.
     */
    public int getRecBookSize()
    {
        if (recBooks != null)
        {
            return recBooks.size();
        }
        return 0;
    }

    /**
     * The 3000 ms delay lets the brief finish layout before its line count is read. Fewer than
     * maxBriefLines lines hides the expand control. Exactly maxBriefLines lines that contain
     * string bookintroductionview_1 also hide it. Anything else shows it. With the limit of 5, a
     * 4-line brief hides the control and a 7-line brief shows it.
     */
    public void scheduleLineCheck()
    {
        postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (briefText.getLineCount() < maxBriefLines)
                {
                    expandContainer.setVisibility(View.GONE);
                }
                else if (briefText.getLineCount() == maxBriefLines && briefText.getText().toString().contains(getResources().getString(R.string.bookintroductionview_1)))
                {
                    expandContainer.setVisibility(View.GONE);
                }
                else
                {
                    expandContainer.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);
    }

    /**
     * INVISIBLE rather than GONE keeps the recommendation area's space in the layout when the list
     * is empty.
     */
    public void updateRecVisibility()
    {
        if (getRecBookSize() > 0)
        {
            recomLayout.setVisibility(View.VISIBLE);
            recomView.setVisibility(View.VISIBLE);
        }
        else
        {
            recomLayout.setVisibility(View.INVISIBLE);
            recomView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes either a BookInfo or a RecInfo. Both branches follow the same steps: cover, text
     * fields, badges, status-dependent buttons and labels. Null input returns and leaves the views
     * as initViews set them. Any other type only resets coverUrl.
     */
    private void bindData(Object infoData)
    {
        if (infoData == null)
        {
            return;
        }
        coverUrl = "";
        if (infoData instanceof BookInfo)
        {
            BookInfo info = (BookInfo) infoData;
            bookId = info.getBookId();
            // The retry handler reads bookId when clicked, so it asks the host to reload whichever
            // book is bound at that moment.
            netFailView.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener()
            {

                @Override
                public void tryAgainClickListener(View view)
                {
                    hostListener.reloadBook(bookId);
                }
            });
            // A null cover source skips loading and shows the default cover directly. A non-null
            // one is also stored in GlobalVar, which addToShelf and openReader later read back.
            if (info.getCover().getSrc() != null)
            {
                coverUrl = info.getCover().getSrc();
                loadCover(true);
                GlobalVar.setCurBookCoverImgSrc(info.getCover().getSrc());
            }
            else
            {
                setCover(null);
            }
            bookStatus = info.getStatus();
            freeType = info.getFreeFlag();
            price = info.getPrice();
            // Only freeType 1 counts as a free book for the VIP discount check, even though a 0.0
            // price also gets the free badge below.
            isFreeBook = freeType == 1;
            displayPrice = price;

            bookType = info.getBookType();

            bookTitle = info.getBookName();
            oneCentFlag = info.getOneCentFlag();

            setBookName(info.getBookName());
            setBookAuthor(info.getAuthor());
            setBookSize(info.getSize());
            setBookPV(info.getReadCount());
            setBookBrief(info.getBrief());
            setBookSource(info.getSource());

            // The free badge shows when freeType is 1 or the price is exactly 0.0f. Otherwise the
            // special badge follows getSpecialFlag. For example, freeType 0 with price 0.0 shows
            // the free badge and hides the special one.
            if (1 == freeType)
            {
                setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            }
            else if (0.0f == price)
            {
                setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            }
            else
            {
                freeImage.setVisibility(View.GONE);
                if (info.getSpecialFlag() == 1)
                {
                    specialImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    specialImage.setVisibility(View.GONE);
                }
            }
            // bookType 1 overrides the badge choice above, leaving only the HTML badge visible.
            if (1 == bookType)
            {
                freeImage.setVisibility(View.GONE);
                specialImage.setVisibility(View.GONE);
                htmlImage.setVisibility(View.VISIBLE);
            }
            else
            {
                htmlImage.setVisibility(View.GONE);
            }

            // setBookCategory runs in every branch after setBookPrice. Because both write
            // bookCategory, the category text is what remains visible after binding.
            if (bookStatus == 1)
            {
                setBookCategory(info.getCategory());
                leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                statusText.setText(getResources().getString(R.string.bookintroductionview_4));
                leftButton.setVisibility(View.VISIBLE);
                serialStyle.setVisibility(View.GONE);
                allBookStyle.setVisibility(View.GONE);
                resetSpecialArea();
            }
            else if (bookStatus == 2)
            {
                statusText.setText(getResources().getString(R.string.bookintroductionview_5));
                // The cast truncates, so a whole price of 0.9 gives 0 and takes the status-3
                // branch. The buy button is made visible only when the truncated value is
                // non-zero.
                int pageBuy = (int) info.getWholePrice();
                if (pageBuy == 0)
                {
                    bookStatus = 3;
                    setBookCategory(info.getCategory());
                    leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                    leftButton.setVisibility(View.VISIBLE);
                    serialStyle.setVisibility(View.GONE);
                    allBookStyle.setVisibility(View.GONE);
                    resetSpecialArea();
                }
                else
                {
                    setBookCategory(info.getCategory());
                    if (info.getBoughtFlag() == 1)
                    {
                        markBought();
                    }

                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                    serialStyle.setVisibility(View.GONE);
                    allBookStyle.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);

                }
            }
            // Any non-zero flag shows the button. The click listener is attached only in that
            // case.
            if (oneCentFlag == 0)
            {
                oneCentView.setVisibility(View.GONE);
            }
            else
            {
                oneCentView.setVisibility(View.VISIBLE);
                oneCentView.setOnClickListener(this);
            }
            // bookData is stored last, after every view has been filled.
            setLabels(info.getLabels());
            this.bookData = info;
        }
        else if (infoData instanceof RecInfo)
        {
            RecInfo info = (RecInfo) infoData;
            bookId = info.getRecId();
            if (info.getIsImageUsable() == 1)
            {
                coverUrl = info.getImgSrc();
            }

            if (!"".equals(coverUrl))
            {
                loadCover(true);
            }
            else
            {
                setCover(null);
            }
            bookStatus = info.getStatus();
            bookTitle = info.getBookName();
            setBookName(info.getBookName());
            setBookAuthor(info.getAuthor());
            setBookSize(info.getWordSum());
            setBookBrief(info.getDetail());
            setBookPV(info.getPv());

            freeType = info.getIsFree();
            bookType = info.getIsHtml();
            // Float.valueOf parses the price text. A non-numeric string throws
            // NumberFormatException, which is not caught in this method or in the constructor.
            price = Float.valueOf(info.getPrice());
            if (1 == freeType)
            {
                setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            }
            else if (0.0f == price)
            {
                setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            }
            else
            {
                freeImage.setVisibility(View.GONE);
                if (info.getSpecialAct() == 1)
                {
                    specialImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    specialImage.setVisibility(View.GONE);
                }
            }
            if (1 == bookType)
            {
                freeImage.setVisibility(View.GONE);
                specialImage.setVisibility(View.GONE);
                htmlImage.setVisibility(View.VISIBLE);
            }
            else
            {
                htmlImage.setVisibility(View.GONE);
            }
            setBookSource(info.getSource());
            this.bookData = info;
            // Status 0 is handled exactly like status 1, and bookStatus is rewritten to 1 to
            // match.
            if (bookStatus == 0)
            {
                bookStatus = 1;
                statusText.setText(getResources().getString(R.string.bookintroductionview_4));
                setBookCategory(info.getType());
                leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                leftButton.setVisibility(View.VISIBLE);
                serialStyle.setVisibility(View.GONE);
                allBookStyle.setVisibility(View.GONE);
                resetSpecialArea();
            }
            else if (bookStatus == 1)
            {
                setBookCategory(info.getType());
                leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                leftButton.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.bookintroductionview_4));
                serialStyle.setVisibility(View.GONE);
                allBookStyle.setVisibility(View.GONE);
                resetSpecialArea();
            }
            else if (bookStatus == 2)
            {
                statusText.setText(getResources().getString(R.string.bookintroductionview_5));
                // The whole price arrives as text and is parsed with Integer.parseInt. A decimal
                // such as "1.5" throws NumberFormatException rather than truncating.
                int pageBuy = Integer.parseInt(info.getAllPriceText());
                if (pageBuy == 0)
                {
                    bookStatus = 3;
                    setBookCategory(info.getType());
                    leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                    leftButton.setVisibility(View.VISIBLE);
                    serialStyle.setVisibility(View.GONE);
                    allBookStyle.setVisibility(View.GONE);
                    resetSpecialArea();
                }
                else
                {
                    setBookCategory(info.getType());
                    if (info.getIsBuy() == 1)
                    {
                        markBought();
                    }

                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
                    serialStyle.setVisibility(View.GONE);
                    allBookStyle.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Disables further clicks on the shelf button. Nothing in this class re-enables it.
     */
    public void markAddedToShelf()
    {
        addShelfButton.setText(R.string.bookintroductionview_6);
        addShelfButton.setBackgroundResource(R.drawable.mb_book_introduction_page_added_button_shape);
        addShelfButton.setClickable(false);
    }

    public void markBought()
    {
        bought = true;
    }

    /**
     * The discount text shows only when the user is not a VIP user, the book's freeType is not 1
     * and displayPrice is exactly 0.0. Its click handler shows a toast when no user info or VIP
     * page URL exists. Otherwise it opens RechargeActivity with that URL under the "url" extra.
     * For a VIP book, every badge is hidden and the VIP cover overlay is shown. For a non-VIP
     * book, the badges are left as they are.
     */
    private void updateVipDiscount()
    {
        if (freeDiscount || isFreeBook || displayPrice != 0.0f)
        {
            vipDiscountText.setVisibility(View.GONE);
        }
        else
        {
            vipDiscountText.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (UserInfoManager.getInstance().getUserInfo() == null || TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getVipPageUrl()))
                    {
                        ToastUtils.showShortToast(activity, "请先登录");
                    }
                    else
                    {
                        Intent intent = new Intent(activity, RechargeActivity.class);
                        intent.putExtra("url", UserInfoManager.getInstance().getUserInfo().getVipPageUrl());
                        activity.startActivity(intent);
                    }
                }
            });
            vipDiscountText.setVisibility(View.VISIBLE);
            if (vipBook)
            {
                vipDiscountText.setText(activity.getString(R.string.vip_book_discount_msg));
            }
            else
            {
                vipDiscountText.setText(activity.getString(R.string.vip_user_discount_msg, String.valueOf(discountRate)));
            }
        }

        if (vipBook)
        {
            freeImage.setVisibility(View.GONE);
            specialImage.setVisibility(View.GONE);
            htmlImage.setVisibility(View.GONE);
            serialStyle.setVisibility(View.GONE);
            allBookStyle.setVisibility(View.GONE);
            vipCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument is cast to BookList2, so any other type throws ClassCastException. VIP state is
     * applied first and does not depend on finding the book. Only the first entry whose id equals
     * bookId updates the views. The progress overlay is hidden whether or not a match was found.
     */
    public void onBookInfoLoaded(Object dataObj)
    {
        BookList2 data = (BookList2) dataObj;

        ArrayList<BookInfo> bookList = (ArrayList<BookInfo>) data.getBookList();
        vipBook = data.getIsVipBook() == 1;
        freeDiscount = data.getIsVipUser() == 1;
        discountRate = data.getVipAllBookDiscount();
        updateVipDiscount();
        if (bookList != null)
        {
            int bookSize = bookList.size();
            for (int i = 0; i < bookSize; i++)
            {
                BookInfo binfo = bookList.get(i);
                if (binfo.getBookId() == bookId)
                {
                    updateBookInfo(binfo);
                    scheduleLineCheck();

                    break;
                }
            }
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * Refreshes from a fresh BookInfo and ignores any other type. Unlike bindData, it also pushes
     * the title to the host, saves the cover path to the database and builds real price text from
     * the whole or unit price.
     */
    private void updateBookInfo(Object infoData)
    {
        if (infoData == null)
            return;

        if (infoData instanceof BookInfo)
        {
            BookInfo info = (BookInfo) infoData;
            bookTitle = info.getBookName();
            setBookName(bookTitle);
            hostListener.setTitleName(info.getBookName());

            bookStatus = info.getStatus();
            if (info.getCover() != null)
            {
                coverUrl = "";
                coverUrl = info.getCover().getSrc();
                GlobalVar.setCurBookCoverImgSrc(coverUrl);
                // Stores the cover path in the shelf database with type 6, keyed by bookId
                // converted to a string.
                BookManager.getInstance().updateCoverPath("" + bookId, coverUrl, 6);
            }
            // false skips the extra default-cover call, so a cover already on screen is not
            // blanked before the new one loads.
            loadCover(false);

            // An empty brief gets the placeholder text instead of the generic empty-brief string,
            // and the source line is then not appended.
            if (info.getBrief() != null && !"".equals(info.getBrief()))
            {
                setBookBrief(info.getBrief());
                setBookSource(info.getSource());
            }
            else
            {
                setBriefPlaceholder();
            }
            freeType = info.getFreeFlag();

            setBookPV(info.getReadCount());
            setBookSize(info.getSize());
            leftButton.setText(getResources().getString(R.string.bookintroductionview_3));
            leftButton.setVisibility(View.VISIBLE);
            setBookAuthor(info.getAuthor());
            price = info.getPrice();
            bookType = info.getBookType();

            resetSpecialArea();

            if (bookStatus == 1)
            {
                serialStyle.setVisibility(View.GONE);
                allBookStyle.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.bookintroductionview_4));
            }
            else if (bookStatus == 2)
            {
                serialStyle.setVisibility(View.GONE);
                allBookStyle.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.bookintroductionview_5));
            }

            // Same badge rule as bindData: freeType 1 or a price of exactly 0.0f means free.
            if (1 == freeType)
            {
                setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            }
            else if (0.0f == price)
            {
                setBookPrice(getResources().getString(R.string.bookintroductionview_2));
                freeImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            }
            else
            {
                freeImage.setVisibility(View.GONE);
                if (info.getSpecialFlag() == 1)
                {
                    specialImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    specialImage.setVisibility(View.GONE);
                }

                // For status 2 with a non-zero whole price, the price is the truncated whole price
                // plus string guli, and the buy tag becomes true. A special flag then switches to
                // the two-price display. For example, a whole price of 300.0 and a special price
                // of 150.0 show "300" and "150", each followed by string guli. A zero whole price,
                // or status 1, shows the unit price followed by string bookintroductionview_7
                // instead.
                if (bookStatus == 2)
                {
                    if (info.getWholePrice() != 0)
                    {
                        setBookPrice((int) info.getWholePrice() + activity.getResources().getString(R.string.guli));
                        // A true tag sends a buy click to openReader with request code 4021,
                        // unless the book is already marked bought.
                        buyButton.setTag(Boolean.valueOf(true));

                        if (info.getBoughtFlag() == 1)
                        {
                            markBought();
                        }
                        if (info.getSpecialFlag() == 1)
                        {
                            setSpecialText((int) info.getWholePrice() + activity.getResources().getString(R.string.guli),
                                    (int) info.getSpecialPrice() + activity.getResources().getString(R.string.guli));
                        }
                    }
                    else
                    {
                        setBookPrice(info.getUnitPrice() + getResources().getString(R.string.bookintroductionview_7));
                        buyButton.setTag(Boolean.valueOf(false));
                    }
                }
                else if (bookStatus == 1)
                {
                    setBookPrice(info.getUnitPrice() + getResources().getString(R.string.bookintroductionview_7));
                }
            }
            // bookType 1 again overrides the badges chosen above, leaving only the HTML badge.
            if (1 == bookType)
            {
                freeImage.setVisibility(View.GONE);
                specialImage.setVisibility(View.GONE);
                htmlImage.setVisibility(View.VISIBLE);
            }
            else
            {
                htmlImage.setVisibility(View.GONE);
            }

            pageNum = info.getPageNum();
            oneCentFlag = info.getOneCentFlag();
            if (oneCentFlag == 0)
            {
                oneCentView.setVisibility(View.GONE);
            }
            else
            {
                oneCentView.setVisibility(View.VISIBLE);
                oneCentView.setOnClickListener(this);
            }
            setLabels(info.getLabels());
            this.bookData = info;
        }
    }

    /**
     * Rebuilds the label row from scratch on each call and adds at most 18 items; later labels are
     * dropped. Each item gets a theme drawable chosen from its text and uses this view as its
     * click listener, which onClick handles through the LabelItemView branch. A null or empty
     * array hides the title, the row and labelView2.
     */
    private void setLabels(String[] labels)
    {
        labelLayout.removeAllViews();
        ThemeColorPicker picker = ThemeColorPicker.getInstance();
        if (labels != null && labels.length > 0)
        {
            labelTitle.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            labelView2.setVisibility(View.VISIBLE);
            labelView1.setVisibility(View.VISIBLE);
            for (String label : labels)
            {
                if (labelLayout.getChildCount() < 18)
                {
                    LabelItemView labelView = new LabelItemView(activity);
                    labelView.setTextViewBackground(picker.getIntroLabelDrawable(label));
                    labelView.setLabe(label);
                    labelView.setOnClickListener(this);
                    labelLayout.addView(labelView);
                }
            }
        }
        else
        {
            labelLayout.setVisibility(View.GONE);
            labelTitle.setVisibility(View.GONE);
            labelView2.setVisibility(View.GONE);
        }
    }

    /**
     * A null bitmap means the default cover. Any exception from setting the image is printed and
     * swallowed, leaving the previous image in place.
     */
    private void setCover(Bitmap cover)
    {
        try
        {
            if (cover == null)
            {
                bookCover.setImageResource(R.drawable.mb_default_obvino_cover);
            }
            else
            {
                bookCover.setImageBitmap(cover);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty names, or a missing name view, are ignored. The marquee width is the screen
     * width minus the cover width minus three cover left margins. For example, a 1080 px screen, a
     * 200 px cover and a 20 px margin give 1080 - 260 = 820 px.
     */
    public void setBookName(String name)
    {
        if ((name == null) || (name.length() == 0) || (bookName == null))
        {
            return;
        }

        int countWidth = activity.getResources().getDimensionPixelSize(R.dimen.bookIntro_cover_w)
                + 3 * activity.getResources().getDimensionPixelSize(R.dimen.bookIntroCoverMarginLeft);

        float lineWidth = DensityUtil.getScreenWidth(activity) - countWidth;

        bookName.setScrollTiming(120L, 80L);
        bookName.showText(name, lineWidth);
    }

    /**
     * Counts above 10000 are shown in units of 10000 using integer division. For example, 25600
     * becomes "2" plus string bookintroductionview_8. Exactly 10000 stays "10000" plus string
     * bookintroductionview_9.
     */
    public void setBookPV(int pv)
    {
        if (pv > 10000)
        {
            int k = pv / 10000;

            this.pvText.setText(k + getResources().getString(R.string.bookintroductionview_8));
        }
        else
        {
            this.pvText.setText(pv + getResources().getString(R.string.bookintroductionview_9));
        }
    }

    /**
     * Builds two-colour HTML from a label string and the trimmed name. trim is called before the
     * view check, so a null author throws NullPointerException.
     */
    public void setBookAuthor(String author)
    {
        String sb = "<font color=#000000>" + getResources().getString(R.string.bookintroductionview_10)
                + "</font> <font color=#497bc0>" + author.trim() + "</font>";

        if (bookAuthor != null)
        {
            bookAuthor.setText(Html.fromHtml(sb));
        }
    }

    /**
     * Uses the same 10000 threshold and integer division as setBookPV. For example, 123456 becomes
     * "12" plus string bookintroductionview_11.
     */
    public void setBookSize(int size)
    {
        if (size > 10000)
        {
            int k = size / 10000;

            this.sizeText.setText(k + getResources().getString(R.string.bookintroductionview_11));
        }
        else
        {
            this.sizeText.setText(size + getResources().getString(R.string.bookintroductionview_12));
        }
    }

    /**
     * Hides the special-price views because it reuses bookCategory. setBookPrice and
     * setSpecialText write the same view, so whichever runs last decides its text.
     */
    private void setBookCategory(String category)
    {
        categoryDivider.setVisibility(View.GONE);
        specialBefore.setVisibility(View.INVISIBLE);
        specialAfter.setVisibility(View.GONE);

        String ca = "<font color=#7e7e7e>" + getResources().getString(R.string.bookintroductionview_13)
                + "</font> <font color=#f08200>" + category + "</font>";

        bookCategory.setText(Html.fromHtml(ca));
    }

    private void resetSpecialArea()
    {
    }

    /**
     * Price text containing the free string bookintroductionview_2 is rendered as coloured HTML.
     * Any other price is rendered as plain text after the label.
     */
    private void setBookPrice(String price)
    {
        categoryDivider.setVisibility(View.GONE);
        specialBefore.setVisibility(View.INVISIBLE);
        specialAfter.setVisibility(View.GONE);
        if (price.contains(getResources().getString(R.string.bookintroductionview_2)))
        {
            String ca = "<font color=#7e7e7e>" + getResources().getString(R.string.bookintroductionview_13)
                    + "</font> <font color=#f08200>" + price + "</font>";
            bookCategory.setText(Html.fromHtml(ca));
        }
        else
        {
            String ca = getResources().getString(R.string.bookintroductionview_13) + price;
            bookCategory.setText(ca);
        }
    }

    /**
     * Shows the divider and both price views, leaving only the label string in bookCategory.
     * origin goes before the divider and special goes after it.
     */
    private void setSpecialText(String origin, String special)
    {
        categoryDivider.setVisibility(View.VISIBLE);
        specialBefore.setVisibility(View.VISIBLE);
        specialAfter.setVisibility(View.VISIBLE);
        bookCategory.setText(getResources().getString(R.string.bookintroductionview_13));
        specialBefore.setText(origin);
        specialAfter.setText(special);

    }

    /**
     * Appends the source after the brief unless the brief is currently the empty-brief string
     * bookintroductionview_14. It must follow setBookBrief, since that call replaces the whole
     * text. Calling it twice without a new brief appends the source twice.
     */
    private void setBookSource(String src)
    {
        if (src == null || src.length() == 0)
        {
            return;
        }
        String orig = briefText.getText().toString();

        if (!orig.contains(getResources().getString(R.string.bookintroductionview_14)))
        {
            briefText.append(getResources().getString(R.string.bookintroductionview_15) + src);
        }
    }

    /**
     * Replaces the brief with msg only while the brief still holds the empty-brief string. A real
     * brief is left untouched.
     */
    public void setBookNotNet(String msg)
    {
        String orig = briefText.getText().toString();

        if (orig.contains(getResources().getString(R.string.bookintroductionview_14)))
        {
            briefText.setText(msg);
        }
    }

    public void setBookBrief(String brief)
    {
        if (brief == null || brief.trim().equals(""))
        {
            brief = getResources().getString(R.string.bookintroductionview_14);
        }
        brief = "        " + brief.replace("§", "").replaceAll("  ", "").replaceAll(" ", "").replaceAll("　", "");
        briefText.setText(brief);
    }

    public void setBriefPlaceholder()
    {
        briefText.setText(R.string.bookintroductionview_16);
    }

    /**
     * With no shelf record, it adds the book using the title and the cover source taken from
     * GlobalVar. An existing record of any type other than 6 is changed to 6. A toast appears only
     * in those two cases. Shelf sync is flagged and started, and the button is marked added, in
     * every case.
     */
    protected void addToShelf()
    {
        boolean showTips;
        BookRecord rec = BookManager.getInstance().findBook(bookId);
        if (rec == null)
        {
            BookManager.getInstance().addBook(bookId, bookTitle, GlobalVar.removeCurBookCoverImgSrc());
            showTips = true;
        }
        else
        {
            if (rec.type != 6)
            {
                showTips = true;
                BookManager.getInstance().updateBookType(rec.id, 6);
            }
            else
            {
                showTips = false;
            }
        }
        if (showTips)
        {
            Toast.makeText(this.getContext(), getResources().getString(R.string.bookintroductionview_17), Toast.LENGTH_SHORT).show();
        }

        BookShelfSync.getInstance().setNetBooksUploaded(true);
        BookShelfSync.getInstance().startSync(activity, false);
        markAddedToShelf();
    }

    /**
     * Dispatches on view id first, then on LabelItemView type, then on identity with the reward
     * view. A label item is therefore handled only if its id matches none of the earlier ids.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == R.id.button_left || id == R.id.default_cover || id == R.id.bookcover)
        {
            // The host's counters are public fields incremented directly, one for each kind of
            // click.
            hostListener.readClicks++;
            openReader(4009, 1);
        }
        else if (id == R.id.add2bs_btn)
        {
            hostListener.addShelfClicks++;
            addToShelf();
        }
        else if (id == R.id.buy_btn)
        {
            hostListener.buyClicks++;
            // Unboxes the Boolean tag set in initViews or updateBookInfo. If the book is not
            // bought and the tag is true, the reader opens with 4021. Otherwise the whole book is
            // downloaded through ChapterManager, which is initialised first, and added to the
            // shelf.
            if (!bought && (Boolean) buyButton.getTag())
            {
                openReader(4021, 0);
            }
            else
            {
                ChapterManager.getInstance().init(getContext());
                ChapterManager.getInstance().downloadBook(bookId, bookTitle);
                addToShelf();
            }
        }
        else if (id == R.id.bookbriefexpand || id == R.id.linearexpand || id == R.id.bookbrief)
        {
            // Toggling works only while the expand icon is visible. Expanding lifts the line limit
            // to Integer.MAX_VALUE, and collapsing restores maxBriefLines.
            if (expandIcon.getVisibility() == View.VISIBLE)
            {
                if (!briefExpanded)
                {
                    briefText.setMaxLines(Integer.MAX_VALUE);
                    expandIcon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mb_book_brief_expand_new2));

                    briefExpanded = true;
                }
                else
                {
                    briefExpanded = false;
                    briefText.setMaxLines(maxBriefLines);
                    expandIcon.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.mb_book_brief_expand_new));
                }
            }
        }
        else if (id == R.id.bookauthor)
        {
            // The author comes from the stored bookData rather than the view text, so the HTML
            // label is not part of the search. A missing or empty author does nothing.
            String author = null;
            if (bookData instanceof BookInfo)
            {
                BookInfo info = (BookInfo) bookData;
                author = info.getAuthor();
            }
            else if (bookData instanceof RecInfo)
            {
                RecInfo info = (RecInfo) bookData;
                author = info.getAuthor();
            }

            if (author != null && !author.equals(""))
            {
                Intent intent = new Intent(this.getContext(), SearchRecomActivity.class);
                intent.putExtra("search_key_word", author);
                intent.putExtra("search_st", 2);
                this.getContext().startActivity(intent);
            }
        }
        else if (view != null && view instanceof LabelItemView)
        {
            LabelItemView labelItem = (LabelItemView) view;

            Intent intent = new Intent(this.getContext(), SearchRecomActivity.class);
            intent.putExtra("search_key_word", labelItem.getLabe());
            intent.putExtra("search_st", 3);
            this.getContext().startActivity(intent);
        }
        else if (view == rewardView.getIWantRewardView())
        {
        	// Opens the host activity's feed dialog for this book, with an empty third argument
        	// and 0.
        	activity.showFeedDialog(bookId,bookTitle,"",0);
        }
        else if (id == R.id.imv_onecent_buy)
        {
            // requestOneCentBuy declares JSONException. It is printed here and the click otherwise
            // has no effect.
            try
            {
                requestOneCentBuy();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * bookId 0 returns at once. A book with no shelf record is inserted with type 8 so the reader
     * gets a record id. That type is what refresh and addToShelf later check. requestCode and
     * reader are passed through unchanged.
     */
    private void openReader(int requestCode, int reader)
    {
        if (bookId == 0)
        {
            return;
        }

        long recId = 0;
        BookRecord rec = BookManager.getInstance().findBook(bookId);
        if (rec == null)
        {
            String curCoverImgSrc = GlobalVar.removeCurBookCoverImgSrc();
            recId = BookManager.getInstance().addBook(bookId, bookTitle, curCoverImgSrc, 8);
        }
        else
        {
            recId = rec.id;
        }
        BookReadActivity.startReadActivity(activity, requestCode, bookId, recId, bookTitle, reader, 0);
    }

    /**
     * The argument is cast to BookList2. The old item views are discarded and one RecBookItemView
     * is built per BookInfo. A null list leaves recBooks empty, so updateRecVisibility hides the
     * area.
     */
    public void setListViewData(Object dataObj)
    {
        BookList2 data = (BookList2) dataObj;

        ArrayList<BookInfo> bookList = (ArrayList<BookInfo>) data.getBookList();
        recBooks.clear();
        if (bookList != null)
        {
            int bookSize = bookList.size();
            for (int i = 0; i < bookSize; i++)
            {
                BookInfo binfo = bookList.get(i);

                RecBookItemView view = new RecBookItemView(getContext());
                view.setBookInfo(binfo);
                recBooks.add(view);
            }
        }
        recContainer.removeAllViews();
        for (int i = 0; i < recBooks.size(); i++)
        {
            RecBookItemView v = recBooks.get(i);
            recContainer.addView(v);
        }

        updateRecVisibility();
    }

    /**
     * A null bitmap is ignored. Every queued view whose tag equals the URL is animated in, and a
     * matching ad slot's container is made visible. Matching views stay in pendingCovers after
     * being served.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String url)
    {
        if (bitmap != null)
        {
            for (int i = 0; i < pendingCovers.size(); i++)
            {
                ImageView cover = pendingCovers.get(i);
                if (cover.getTag().equals(url))
                {
                    AnimationUtil.showBitmap(cover, bitmap);
                    for (int j = 0; j < adSlots.size(); j++)
                    {
                        if (adSlots.get(j).cover == cover)
                        {
                            adSlots.get(j).container.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Always false, so the image loader never treats a pending load for this view as cancelled.
     */
    @Override
    public boolean isCancelled()
    {
        return false;
    }

    /**
     * Hiding uses INVISIBLE here, while other paths use GONE. The touch listener only reacts to
     * VISIBLE, so both states let touches through.
     */
    public void setProgressBarVisibility(boolean visible)
    {
        if (visible)
        {
            this.progressView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the progress overlay whichever view is shown.
     */
    public void showNetFail(boolean show)
    {
        if (show)
        {
            netFailView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        else
        {
            netFailView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        setProgressBarVisibility(false);
    }

    /**
     * Stops the reward view's timers and the title marquee. The host calls this when the view is
     * being discarded.
     */
    public void releaseResources()
    {
        this.rewardView.cancelTimers();
        bookName.stopScroll();
    }

    /**
     * Loads reward data for the current bookId, so it should run after binding has set the id.
     */
    public void requestRewardHonorData()
    {
    	rewardView.requestRewards(bookId);
    }
    
    /**
     * Shows the progress overlay, then sends a GET request signed with the app's hash and token
     * parameters. The cache key "OneCentBuy" is how onResult recognises the reply, and this view
     * is the callback.
     */
    public void requestOneCentBuy() throws JSONException
    {
        this.progressView.setVisibility(View.VISIBLE);
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.setContentType("application/json;charset=utf-8");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        request.setUrl(GlobalVar.host + "/base/book/yifenqianbuy");
        request.setCacheKey("OneCentBuy");

        request.addParam("gg", GlobalVar.getGGNum());
        request.addObjectParam("bookid", bookId);
        request.addParam("vps", AppUtils.buildHashParams(activity));

        request.addParam("channel", GlobalVar.channel);
        request.addParam("token", AppUtils.buildSignature());

        request.setCallback(this);
        request.start();
    }

    /**
     * Runs on the UI thread because the callback may arrive on another thread, and hides the
     * overlay first. It reads errorCode and errorMsg from the "error" object. SUCCESS shows a
     * toast, hides the one-cent button and adds the book to the shelf. NO_BALANCE opens a recharge
     * dialog unless one is already showing, then shows errorMsg as a toast. Other codes do
     * nothing. JSON without an "error" object throws and is caught and printed.
     */
    private void handleOneCentResult(final String result)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(result))
                {
                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        JSONObject rootObj = obj.getJSONObject("error");
                        String errorCode = JsonHelper.getString("errorCode", rootObj);
                        String errorMsg = JsonHelper.getString("errorMsg", rootObj);
                        if (errorCode.equals("SUCCESS"))
                        {
                            ToastUtils.showShortToast(activity, "购买成功!!");
                            oneCentView.setVisibility(View.GONE);
                            addToShelf();
                        }
                        else if (errorCode.equals("NO_BALANCE"))
                        {
                            if (!RechargeDialog.isAnyShowing())
                            {
                                RechargeDialog dialog = new RechargeDialog(activity, null);
                                dialog.setMessage(errorMsg);
                                dialog.show();
                            }
                            ToastUtils.showLongToast(activity, errorMsg);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Only replies tagged with the "OneCentBuy" cache key and carrying a NamedControl are handled.
     * Their raw text goes to handleOneCentResult.
     */
    @Override
    public void onResult(ApiRequest request, BaseControl control)
    {
        if (request.getCacheKey().equals("OneCentBuy"))
        {
            if (control != null && control instanceof NamedControl)
            {
                NamedControl ncontrol = (NamedControl) control;

                handleOneCentResult(ncontrol.getText());

            }
        }
    }

    /**
     * Empty, so after an error the overlay stays visible until the user touches it.
     */
    @Override
    public void onError(ApiRequest request)
    {
    }

    /**
     * Hides the overlay on the UI thread and shows a long toast.
     */
    @Override
    public void onNoNetwork(ApiRequest request)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressView.setVisibility(View.GONE);
                ToastUtils.showLongToast(activity, "sorry，领取失败了，请再试一次吧~");
            }
        });
    }

    /**
     * Hides the overlay on the UI thread and shows the same long toast text as onNoNetwork.
     */
    @Override
    public void onSuccess(ApiRequest request)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressView.setVisibility(View.GONE);
                ToastUtils.showLongToast(activity, "sorry，领取失败了，请再试一次吧~");
            }
        });
    }

}
