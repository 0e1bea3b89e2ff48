/*
 * Hosts the account screen: a fragment container under a four-tab footer whose tabs show the
 * account fragment, show the more-games fragment, start sharing or log out. setupLayout builds the
 * view, menu and fragment on creation and again on each configuration change, keeping whichever
 * fragment is shown. Pausing with a session in status 0 saves session data and reports level
 * progress through reportLevelUp. Going back reports it for any status other than 1.
 */
package com.soldavex.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.session.SessionManager;
import com.soldavex.social.ActivityResultHub;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.model.MenuModel;
import com.soldavex.ui.Fragments.MoreGamesFragment;
import com.soldavex.ui.Fragments.UserInfoFragment2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	private MenuModel menuModel;
    /**
     * Holds the most recently created activity; the tab click listeners reach the menu and
     * fragment manager through it rather than through their enclosing activity.
     */
    private static UserInfoActivity instance;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which setupLayout calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		SoldaVex.getInstance().setContext(this);
		setupLayout(savedInstanceState);
		
		instance = this;
	}
	
    @SuppressLint("NewApi") 
	private void setupLayout (Bundle savedInstanceState){
    	menuModel = new MenuModel();
    	LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(
        		SdkUtils.getResourceId(this, "layout_ingame_container_main_fragment"), null);
        
        int footerId = SdkUtils.getResourceId(this, "id_common_footer");
        
        this.setContentView(contentView);
        
        // Orientation is passed to the menu setup, and setupLayout reruns on configuration change,
        // so the footer follows rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	setupMenu(footerId, true);
        } else {
        	setupMenu(footerId, false);
        }        
        // bindMenuClicks selects tab 0, so the reselection for an existing fragment below has to
        // come after it.
        bindMenuClicks();

        Fragment currentFragment = currentFragment();
        if (currentFragment == null) {
            UserInfoFragment2 fg = new UserInfoFragment2();
            
            // Adds the account fragment only when no saved state is passed; onConfigurationChanged
            // passes null, so an empty container gets filled there too.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .add(SdkUtils.getResourceId(this, "id_fragment_container"), fg)
                    .commit();
            }
        } else {
            // re-attach so the existing fragment rebuilds its views for the new layout, and keep
            // its tab selected in the new footer
            menuModel.select(currentFragment instanceof MoreGamesFragment ? 1 : 0);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(currentFragment);
            ft.attach(currentFragment);
            ft.commitAllowingStateLoss();
        }
    }
    
	private void bindMenuClicks () {
		ArrayList <View> btnTabArr = menuModel.getButtons();
		menuModel.select(0);
		
        // Each listener captures its own index and selects it in the menu before acting.
        for (int i = 0; i < btnTabArr.size(); i++) {
        	final int position = i;
        	View btnTab = btnTabArr.get(i);
        	btnTab.setOnClickListener(new View.OnClickListener() {
        		@Override 
        		public void onClick(View v) {
					instance.menuModel.select(position);
										
					// The action is picked by comparing the clicked view's id with the resource
					// ids of the four selector drawables, the same ids given to setIcons. A view
					// that matches none of them only changes the selection.
					if (v.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button1_selector")) {
						UserInfoFragment2 fg = new UserInfoFragment2();
		                instance.getFragmentManager()
		                	.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		                	.replace(SdkUtils.getResourceId(instance, "id_fragment_container"), fg)
		                	.commit();
					}
					else if (v.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button2_selector")) {
						MoreGamesFragment fg = new MoreGamesFragment();
		                instance.getFragmentManager()
		                	.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		                	.replace(SdkUtils.getResourceId(instance, "id_fragment_container"), fg)
		                	.commit();
					}
					else if (v.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button3_selector")) {
						ActivityResultHub.getInstance().share();
					}
					else if (v.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button4_selector")) {
						SoldaVex.getInstance().callLogout();
					}
        		}
        	});
        }		
	}
    
    private void setupMenu (int footerId, boolean isLandscape) {
        // Icons and names are added in the same order, so index i of each describes tab i; index 1
        // is the more-games tab that setupLayout reselects.
        ArrayList <Integer> iconIds = new ArrayList <Integer>();
        iconIds.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button1_selector"));
        iconIds.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button2_selector"));
        iconIds.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button3_selector"));
        iconIds.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button4_selector"));
        
        ArrayList <String> itemName = new ArrayList <String>();
        // SdkUtils.isVietnamese chooses between the English and Vietnamese labels.
        itemName.add(!SdkUtils.isVietnamese() ? "Account" : "Tài Khoản");
        itemName.add(!SdkUtils.isVietnamese() ? "MoreGames" : "Chơi Game");
        itemName.add(!SdkUtils.isVietnamese() ? "Share" : "Chia Sẻ");
        itemName.add(!SdkUtils.isVietnamese() ? "Logout" : "Đăng Xuất");
        
        menuModel.setItemNames(itemName);
        menuModel.setIcons(iconIds);
        menuModel.setup(this, footerId, isLandscape);
    }


    private Fragment currentFragment() {
        return getFragmentManager().findFragmentById(SdkUtils.getResourceId(this, "id_fragment_container"));
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	// Rebuilds the content with a null bundle, so the shown fragment is reattached, or a new
    	// account fragment is added if there is none.
    	setupLayout(null);
        super.onConfigurationChanged(newConfig);
    }
    
    @Override 
    public void onBackPressed() {
    	super.onBackPressed();
    	
    	// Status 1, or no session, closes the screen. Any other status reports level data instead.
    	IGSession session = SessionManager.getInstance().getSession();
        if (session == null || session.getStatus() == 1) this.finish();
        else
        	reportLevelUp();
    }

    @Override
    protected void onPause() {
    	// Runs before super.onPause; only a session in status 0 saves its data and reports level
    	// progress.
    	IGSession session = SessionManager.getInstance().getSession();
        if (session != null && (session.getStatus() == 0)) {
        	SdkUtils.saveData(SdkUtils.getSession().getData());
        	reportLevelUp();
        }
        
    	super.onPause();
    }
    
    /**
     * Sends the session's level parameters through a new LevelUpReporter, and sends nothing when
     * they are null. If they contain levelUpdate, it is forced to 1 and skipValid true and status
     * 1 are added, so {levelUpdate:0, level:5} goes out as {levelUpdate:1, level:5,
     * skipValid:true, status:1}. Without that key the parameters are sent unchanged. A
     * JSONException only prints its stack trace.
     */
    public static void reportLevelUp () {
    	JSONObject params = null;
        try {
            params = SessionManager.getInstance().getLevelParams();
            if (params != null) {
                if (params.has("levelUpdate")) {
                    params.put("levelUpdate", "1");
                    params.put("skipValid", "true");
                    params.put("status", "1");
                }
            	
            	new LevelUpReporter().send(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
