/*
 * Shows a comic's introduction and chapter directory as two horizontally swiped screens with
 * matching tabs. The comic id and title come from the launching Intent. The intro screen loads at
 * creation, and the directory loads only the first time its screen becomes current. A tab click
 * snaps the scroll layout to that screen. The scroll layout reports scroll position to the
 * navigation view and screen changes to this activity, which keeps tabs and screens in step. Skin
 * colours and a dimming overlay view are applied at creation and reapplied when the skin or night
 * mode changes.
 */
package app.activity.mbook.business.comic;

import android.os.Bundle;
import android.view.View;

import com.obvino.BaseActivity;
import com.obvino.view.HorizonScrollLayout;
import com.obvino.view.NavigationView;
import com.obvino.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class ComicIntroduceActivity extends BaseActivity
        implements HorizonScrollLayout.OnScreenChangeListener,NavigationView.OnTabClickListener{
    private TopView topView;
    private NavigationView navigationView;
    private List<String> tabTitles;
    private HorizonScrollLayout horizontalScrollLayout;
    private ComicIntroView introView;
    private ComicDirView dirView;

    /**
     * initViews overwrites this with the "comic_id" extra, which getStringExtra returns as null
     * when the extra is absent.
     */
    private String comicId="0";
    /**
     * Guards against loading the directory again on later visits to its screen.
     */
    private boolean dirLoaded=false;
    private View coverMask;

    /**
     * These count how often each screen becomes current; the intro screen starts at one.
     */
    int introSelectCount=1;
    int dirSelectCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_intro);
        initViews();
        // Runs after initViews because it styles topView and navigationView, which are null until
        // then.
        onSkinUpdated();
        // The mask view is kept in a field so onNightModeUpdated can pass the same view to
        // OverlayUtils.
        coverMask = new View(this);
        coverMask.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, coverMask, false);
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(this), SkinResourceLoader.getSearchDrawable(this));
        navigationView.applySkin(SkinResourceLoader.getPagerBackground(this), SkinResourceLoader.getPagerTagBackground(this),
                SkinResourceLoader.getPagerTextNormalColor(this),
                SkinResourceLoader.getPagerTextSelectedColor(this));
    }

    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, coverMask, true);
    }

    private void initViews(){
        comicId=getIntent().getStringExtra("comic_id");
        topView=(TopView)findViewById(R.id.top_view);
        topView.setBacktTitle(getIntent().getStringExtra("comic_name"));
        topView.setBaseActivity(this);
        navigationView=(NavigationView)findViewById(R.id.navigaton_view);
        tabTitles=new ArrayList<String>();
        tabTitles.add(getResources().getString(R.string.bookintroductionpageview_1));
        tabTitles.add(getResources().getString(R.string.bookintroductionpageview_2));
        navigationView.setTabs(tabTitles);
        navigationView.setOnTabClickListenser(this);
        horizontalScrollLayout=(HorizonScrollLayout)findViewById(R.id.horizontal_scroll);
        horizontalScrollLayout.setBounceScroll(false);
        horizontalScrollLayout.setOnScrollListener(this);
        // The navigation view is registered as the scroll position listener so its tab indicator
        // follows the swipe.
        horizontalScrollLayout.setOnScrollPositionListenser(navigationView);

        introView=new ComicIntroView(this);
        // The order of addView sets the screen indices, intro 0 and directory 1, matching the tab
        // order above.
        horizontalScrollLayout.addView(introView);
        dirView=new ComicDirView(this);
        horizontalScrollLayout.addView(dirView);
        // Only the intro screen is loaded here; the directory waits for onScreenChange.
        introView.load(comicId);
        TopViewUtil.setup(this, topView);
    }

    @Override
    public void onTabClick(int position, View scene) {
        if(horizontalScrollLayout!=null){
            horizontalScrollLayout.snapToScreen(position);
        }
    }

    @Override
    public void onScreenChange(int screen, int oldScreen) {
        // the directory is loaded only the first time its tab is shown
        if(screen==tabTitles.size()-1){
            if(dirView!=null&&!dirLoaded){
                dirView.load(comicId);
                // The flag is set only after load has been called on a non-null view.
                dirLoaded=true;
            }
        }
        if(screen==0){
            // With two screens, 0 is the intro and 1 is the directory.
            introSelectCount++;
        }else if(screen==1){
            dirSelectCount++;
        }
    }

    @Override
    public int getPageType() {
        return -3003;
    }
}
