package app.reader2;

import A4.ThemedActivity;

import Q.L;

import R2.u0_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.G_2;
import androidx.fragment.app.S_2;
import androidx.fragment.app.g0_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talbeza.bookreader.BookPageView;
import com.example.animate_bookshelf.SimpleCpvActivity;
import com.google.android.material.slider.Slider;

import app.reader.page.U_2;
import app.reader.page.W_2;
import app.reader.page.X_2;
import app.reader.page.j0_2;
import app.reader.page.o0_2;
import app.reader.page.p0_2;
import app.reader.page.s0_2;
import app.reader.page.x0_2;

import epub.N_2;
import epub.O_2;

import app.pager.H_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.welvimex.android.mars.core.e0_2;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

import org.json.JSONException;
import org.json.JSONObject;

import p.o1_2;

/**
 * The base viewer screen. Subclasses supply createContent, and the concrete activity has to be a
 * SimpleCpvActivity, because several methods cast this to it.
 */
public abstract class BaseViewerActivity extends ThemedActivity {
   /**
    * maxMemory is in bytes, so 268435456 bytes gives 262144 KB.
    */
   public static final int MAX_MEMORY_KB = (int)(Runtime.getRuntime().maxMemory() / 1024L);
   public static final String DIALOG_EXTERNAL_LINK;
   public static final String DIALOG_DELETE_MARKER;
   public static final String DIALOG_ERROR_FINISH;
   public static final HashSet SEARCH_OPTIONS;
   public androidx.fragment.app.v_2 currentFragment;
   public ContentSettings viewerParams;
   public g1.l bookContent;
   public BookPageViewExt pageView;
   public m1.c_2 viewerControls;
   public ViewGroup menuContainer;
   public ViewGroup contentContainer;
   public ViewGroup footerContainer;
   public ViewGroup fragmentContainer;
   public View dimView;
   public a1.r_2 sharedHelper;
   public C1.j_2 databaseHelper;
   public int pageSpacing;
   public X_2 pageStatus;
   public W_2[] pageRects;
   public String sessionId;
   public String jumpHistoryUri;
   public String searchQuery;
   public final Handler mainHandler;
   public final G_2 backPressedCallback;
   public final p_2 navigationClickListener;
   public final m_2 contentPublisherListener;
   public final e2.f_2 activityRef;
   public final t_2 selectionListener;
   public final p_2 menuListener;
   public final com.google.gson.internal.e_2 searchCallback;
   public final a1.r_2 orientationHelper;
   public final I4.b_2 autoPlayController;
   public final ArrayList jumpHistory;
   public final HashMap markerMap;
   public final SparseIntArray colorMap;
   public final Point touchPoint;
   public int tapActionType;
   public int autoPlaySeconds;
   public boolean autoPlayRepeat;
   public int autoPlayDirection;
   public final int bottomBarMode;
   public int pendingPageNumber;

   static {
      // Each dialog key starts from the fully qualified class name plus "_DLG_KEY_", keeping the
      // keys distinct from other fragment result keys.
      String keyPrefix = BaseViewerActivity.class.getName().concat("_DLG_KEY_");
      DIALOG_EXTERNAL_LINK = g0_2.m(keyPrefix, "EXTERNAL_LINK");
      DIALOG_DELETE_MARKER = g0_2.m(keyPrefix, "DELETE_MARKER");
      DIALOG_ERROR_FINISH = g0_2.m(keyPrefix, "ERROR_FINISH");
      // One shared set for every search: case is ignored and searching wraps around.
      SEARCH_OPTIONS = new HashSet<>();
      SEARCH_OPTIONS.add(app.reader.page.B_2.IGNORE_CASE);
      SEARCH_OPTIONS.add(app.reader.page.B_2.WRAP);
   }

   public BaseViewerActivity() {
      this.cutoutInsets = this.systemBarInsets = I.b_2.e;
      this.keyboardVisible = false;
      this.statusBarsShown = false;
      this.navigationBarsShown = false;
      // 4 is View.INVISIBLE, so the toolbar starts hidden until showMenu.
      this.toolbarVisibility = 4;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.backPressedCallback = new G_2(this);
      this.navigationClickListener = new p_2(this, 0);
      this.contentPublisherListener = new m_2(this);
      this.activityRef = new e2.f_2(16, this);
      this.selectionListener = new t_2(this);
      this.menuListener = new p_2(this, 1);
      this.searchCallback = new com.google.gson.internal.e_2(20, this);
      this.orientationHelper = new a1.r_2(this);
      I4.b_2 controller = new I4.b_2();
      // 5000 ms matches the 5-second autoPlaySeconds default below.
      controller.a = 5000L;
      this.autoPlayController = controller;
      this.jumpHistory = new ArrayList<>();
      this.markerMap = new HashMap<>();
      this.colorMap = new SparseIntArray(4);
      this.touchPoint = new Point();
      this.tapActionType = 1;
      this.autoPlaySeconds = 5;
      this.autoPlayRepeat = false;
      this.autoPlayDirection = 1;
      this.bottomBarMode = 3;
      // -1 means no pending page. getCurrentPageNumber only uses values above 0.
      this.pendingPageNumber = -1;
   }

   public static void goToPage(BaseViewerActivity activity, int pageNumber) {
      e2.f_2 ref = activity.activityRef;

      ref.H();

      BookPageView view = ((BaseViewerActivity)ref.i).pageView;

      g_2 callback = new g_2(1, ref);
      U2.c_2 hits = view.v;
      int lastPage = view.getTotalPageCount();

      // pageNumber is 1-based and the engines take a 0-based index. Anything outside 1..total
      // reports false without moving.
      if (pageNumber >= 1 && pageNumber <= lastPage) {
         // If neither i0 nor k0 is set, the callback is never called.
         if (view.i0 != null) {
            e2.f_2 observers = view.u0;
            if (observers != null) {
               ArrayList list = ((p0_2)observers.i).b.h;
               int count = list.size();

               for(int index = 0; index < count; ++index) {
                  ((o0_2)list.get(index)).e.add("id");
               }
            }

            // With the i0 engine the result arrives later through f1.z_2. The k0 path below
            // reports true as soon as it has moved.
            view.i0.K(pageNumber - 1, new f1.z_2(callback));
         } else if (view.k0 != null) {
            view.k0.i(pageNumber - 1);

            // After a jump the hit overlay is rebuilt from the new page statuses. Null statuses
            // leave the old hits in place.
            List<h4.y_2> statuses = view.k0.getCurrentPageStatuses();
            if (statuses != null) {
               hits.l();
               hits.p(statuses, view.k0.k());
            }

            callback.accept(Boolean.TRUE);
         }
      } else {
         callback.accept(Boolean.FALSE);
      }
   }

   public static void saveAfterDelay(BaseViewerActivity activity, long delayMs) {
      // A positive delay posts c_2 on the main thread. A delay of zero or less reloads at once, on
      // the calling thread.
      if (delayMs > 0L) {
         activity.mainHandler.postDelayed(new c_2(activity, 0), delayMs);
      } else {
         activity.reloadBook();
      }
   }

   // Page bounds are given in percent; checks whether the given edge touches the page border
   public static boolean isAtEdge(W_2 page, int edge) {
      // Edges are picked by ordinal 0..3 for top, bottom, left and right, with 0.2 percent
      // tolerance. A top of 0.1 counts as touching and 0.3 does not. Any other edge gives false.
      RectF bounds = page.b;
      switch (y.h_2.d(edge)) {
         case 0:
            return bounds.top < 0.2;
         case 1:
            return bounds.bottom > 99.8;
         case 2:
            return bounds.left < 0.2;
         case 3:
            return bounds.right > 99.8;
         default:
            return false;
      }
   }

   public static String getGuardianKey(ContentSettings settings) throws IOException {
      // A direct key wins over the license JSON. With neither set, this returns null.
      String key = settings.b("OPT_GUARDIAN_DRM_KEY");
      if (key != null) {
         return key;
      } else {
         String json = settings.b("OPT_GUARDIAN_LICENSE_JSON");
         if (json == null) {
            return null;
         } else {
            try {
               // The JSON must have the shape {"data":{"key":...}}. Malformed text or a missing
               // field becomes an IOException.
               return new JSONObject(json).getJSONObject("data").getString("key");
            } catch (JSONException e) {
               throw new IOException("GuardianLicense is invalid value", e);
            }
         }
      }
   }

   public static String getContentPath(ContentSettings params) throws IOException {
      String path = params.b("OPT_PATH");
      // A missing path is an error here rather than a null result.
      if (path == null) {
         throw new IOException("path is not set in ViewerParams");
      } else {
         return path;
      }
   }

   public final boolean isMenuVisible() {
      // 0 is View.VISIBLE; INVISIBLE and GONE both count as hidden.
      return this.menuContainer.getVisibility() == 0;
   }

   public final boolean hasOpenBook() {
      // This requires d() to be false, while isScrollLayout requires it to be true, so the two
      // never both hold.
      return this.viewerParams != null && !this.viewerParams.d();
   }

   public final boolean isScrollLayout() {
      // True when q is set, when a fixed layout in g() mode has c.s == 1, or when an x4.s_2 layout
      // has direction "ttb". Missing parameters or content give false.
      if (this.viewerParams != null && this.bookContent != null && this.viewerParams.d()) {
         if (!this.viewerParams.q) {
            O_2 layout = this.bookContent.c();
            int scrollMode;
            if (layout instanceof g1.p_2) {
               g1.p_2 fixedLayout = (g1.p_2)layout;
               if (fixedLayout.g()) {
                  scrollMode = fixedLayout.c.s;
               } else {
                  scrollMode = 0;
               }
            } else if (layout instanceof x4.s_2 && "ttb".equals(((x4.s_2)layout).a.b)) {
               scrollMode = 1;
            } else {
               scrollMode = 0;
            }

            if (scrollMode != 1) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public final void saveCacheData() {
      try {
         String data = this.pageView.getCacheData();
         ContentSettings params = this.viewerParams;

         // Nothing is written without parameters or cache data. pageView is read first, so it must
         // exist.
         if (params == null || data == null) {
            return;
         }

         File cacheFile = w4.a_2.n((SimpleCpvActivity)this, params);
         Charset utf8 = h5.a_2.a;

         a5.g_2.e(utf8, "charset");

         FileOutputStream fos = new FileOutputStream(cacheFile);

         try {
            h5.e_2.x(fos, data, utf8);
         } catch (Throwable t) {
            try {
               throw t;
            } finally {
               n4.a_2.c(fos, t);
            }
         }

         fos.close();
      } catch (Throwable error) {
         // Any failure, including an IOException from the write, leaves this method unchecked.
         // onDestroy calls it, so a write error surfaces from onDestroy.
         throw sneakyThrow(error);
      }
   }

   public abstract g1.l createContent(ContentSettings params) throws IOException;

   public final void showError(s0_2 error) {
      // Codes 7 and 9 pass the message to n4.a_2.i and fall through to the break shared with 13
      // and 14, so none of these four opens the finish dialog.
      switch (y.h_2.d(error.h)) {
         case 7:
         case 9:
            n4.a_2.i(null, this.getErrorMessage(error));
         case 13:
         case 14:
            break;
         default:
            // Only one finish dialog can exist at a time. If one is already shown, the method
            // returns.
            if (this.getSupportFragmentManager().C(E4.c_2.f(DIALOG_ERROR_FINISH)) == null) {
               E4.a_2 dlg = new E4.a_2();
               dlg.i = this.getString(2131886156);
               dlg.j = this.getErrorMessage(error);
               dlg.k = this.getString(2131886154);
               dlg.h = false;

               Bundle emptyParams = new Bundle();
               dlg.b(DIALOG_ERROR_FINISH, this.getSupportFragmentManager(), emptyParams);
               break;
            } else {
               return;
            }
      }
   }

   public final void updateSlider() {
      int pageNum = this.getCurrentPageNumber();
      int totalPages = this.pageView.getTotalPageCount();
      m1.c_2 controls = this.viewerControls;

      // Nothing is updated with no controls, an unknown page (-1) or an empty book (total 0).
      if (controls == null || pageNum <= 0 || pageNum > totalPages) {
         return;
      }

      int index = pageNum - 1;
      // The carousel index below is the 0-based form of pageNum.
      controls.k = totalPages;

      String pageText = controls.a.getString(2131886190, pageNum, controls.k);

      TextView label = controls.d;
      if (label != null) {
         label.setText(pageText);
      }

      E4.a_2 dialog = controls.b;
      if (dialog != null) {
         Slider slider = (Slider)dialog.i;
         if (pageNum < 1 || pageNum > totalPages) {
            throw new IllegalArgumentException(A.e_2.l("value=", ", valueTo=", pageNum, totalPages));
         }

         // Material's Slider requires valueFrom to be below valueTo, so starting just under 1
         // keeps a one-page book valid: 1 page gives the range 0.999999..1 instead of an empty
         // 1..1.
         slider.setValueFrom(0.999999F);
         slider.setValueTo(totalPages);
         // With a single page and dialog.h set (right-to-left, see updateMenuState), the thumb
         // sits at the low end; otherwise dialog.a maps the 1-based page onto the slider.
         slider.setValue(totalPages != 1 || !dialog.h ? dialog.a(pageNum) : 0.999999F);
      }

      J4.l carousel = controls.c;

      if (carousel != null) {
         ((J4.i_2)carousel.e).f = totalPages;
         carousel.b(index);
      }
   }

   public final void applyTheme() {
      // Both branches are identical except for the toolbar and system-bar color: one color while a
      // fragment is open, another otherwise.
      if (this.currentFragment != null) {
         Resources res = this.getResources();
         Resources.Theme theme = this.getTheme();
         androidx.vectordrawable.graphics.drawable.i_2 vectorDrawable = new androidx.vectordrawable.graphics.drawable.r_2();
         ThreadLocal tempValues = H.l.a;

         Drawable d = res.getDrawable(2131230892, theme);
         vectorDrawable.h = d;
         new androidx.vectordrawable.graphics.drawable.q_2(d.getConstantState());

         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setNavigationIcon(vectorDrawable);
         }

         int color = this.getColorCompat(2131099750);
         bar = this.toolbar;
         if (bar != null) {
            bar.setBackgroundColor(color);
         }

         color = this.getColorCompat(2131099753);
         bar = this.toolbar;
         if (bar != null) {
            bar.setTitleTextColor(color);
         }

         color = this.getColorCompat(2131099752);
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitleTextColor(color);
         }

         if (Build.VERSION.SDK_INT >= 30) {
            int color2 = this.getColorCompat(2131099750);
            I4.c_2 backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.h = color2;
               ((View)backgrounds.l).setBackgroundColor(color2);

               // Under the dark theme, the icon contrast comes from mixing the root background
               // with the bar color. Otherwise it comes from the bar color alone.
               if (isDark) {
                  Drawable bg = ((ViewGroup)backgrounds.j).getBackground();
                  color2 = a.a_2.d(bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0, backgrounds.h);
               } else {
                  color2 = backgrounds.h;
               }

               boolean darkIcons = a.a_2.o(color2);
               ((u4.a_2)((a1.l)backgrounds.k).i).B(darkIcons);
            }

            int color3 = this.getColorCompat(2131099750);
            backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.i = color3;
               ((View)backgrounds.m).setBackgroundColor(color3);

               if (isDark) {
                  Drawable bg = ((ViewGroup)backgrounds.j).getBackground();
                  color3 = a.a_2.d(bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0, backgrounds.i);
               } else {
                  color3 = backgrounds.i;
               }

               boolean darkIcons = a.a_2.o(color3);
               ((u4.a_2)((a1.l)backgrounds.k).i).A(darkIcons);
            }
         }
      } else {
         Resources res = this.getResources();
         Resources.Theme theme = this.getTheme();
         androidx.vectordrawable.graphics.drawable.i_2 vectorDrawable = new androidx.vectordrawable.graphics.drawable.r_2();
         ThreadLocal tempValues = H.l.a;

         Drawable d = res.getDrawable(2131230892, theme);
         vectorDrawable.h = d;
         new androidx.vectordrawable.graphics.drawable.q_2(d.getConstantState());

         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setNavigationIcon(vectorDrawable);
         }

         int color = this.getColorCompat(2131099751);
         bar = this.toolbar;
         if (bar != null) {
            bar.setBackgroundColor(color);
         }

         color = this.getColorCompat(2131099753);
         bar = this.toolbar;
         if (bar != null) {
            bar.setTitleTextColor(color);
         }

         color = this.getColorCompat(2131099752);
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitleTextColor(color);
         }

         if (Build.VERSION.SDK_INT >= 30) {
            int color2 = this.getColorCompat(2131099751);
            I4.c_2 backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.h = color2;
               ((View)backgrounds.l).setBackgroundColor(color2);

               if (isDark) {
                  Drawable bg = ((ViewGroup)backgrounds.j).getBackground();
                  color2 = a.a_2.d(bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0, backgrounds.h);
               } else {
                  color2 = backgrounds.h;
               }

               boolean darkIcons = a.a_2.o(color2);
               ((u4.a_2)((a1.l)backgrounds.k).i).B(darkIcons);
            }

            int color3 = this.getColorCompat(2131099751);
            backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.i = color3;
               ((View)backgrounds.m).setBackgroundColor(color3);

               if (isDark) {
                  Drawable bg = ((ViewGroup)backgrounds.j).getBackground();
                  color3 = a.a_2.d(bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0, backgrounds.i);
               } else {
                  color3 = backgrounds.i;
               }

               boolean darkIcons = a.a_2.o(color3);
               ((u4.a_2)((a1.l)backgrounds.k).i).A(darkIcons);
            }
         }
      }

      // A z_2 fragment supplies its own title and the subtitle is cleared. Otherwise both come
      // from the book's parameters and content.
      if (this.currentFragment instanceof z_2) {
         String title = ((z_2)this.currentFragment).a(this.getApplicationContext());
         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setTitle(title);
         }

         this.getApplicationContext();
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitle(null);
         }
      } else {
         String title = ContentSettings.c(this.viewerParams, this.bookContent);
         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setTitle(title);
         }

         String subtitle = ContentSettings.a(this.viewerParams, this.bookContent);
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitle(subtitle);
         }
      }
   }

   public final void rebuildMenu() {
      if (this.menuContainer.getChildCount() > 0) {
         this.menuContainer.removeAllViews();
      }

      ViewGroup parent = this.menuContainer;
      LayoutInflater inflater = this.getLayoutInflater();
      // The layout is inflated without being attached, so it can be adjusted before the addView at
      // the end.
      View menuLayout = inflater.inflate(2131492902, parent, false);

      if (this.viewerParams != null) {
         Serializable data = (Serializable)this.viewerParams.j.get("OPT_THUMBNAIL_PREVIEW_ENABLED");
         boolean previewEnabled = true;

         if (data != null) {
            try {
               // A stored value that is not a Boolean throws ClassCastException. That, and a
               // missing value, both leave the preview enabled; only an explicit false removes it.
               previewEnabled = (Boolean)data;
            } catch (ClassCastException e) {
               previewEnabled = true;
            }
         }

         if (!previewEnabled) {
            View previewView = menuLayout.findViewById(2131296423);
            if (previewView != null && menuLayout instanceof ViewGroup) {
               n4.a_2.r(previewView, (ViewGroup)menuLayout);
            }
         }
      }

      if (this.viewerControls != null) {
         J4.l gallery = this.viewerControls.c;

         if (gallery != null) {
            K4.a_2[] tasks = (K4.a_2[])((a1.m_2)gallery.d).k;
            int taskCount = tasks.length;

            // The old controls' workers are flagged and interrupted and their cache is emptied
            // before the reference is replaced, since the old controls can't be reached after
            // that.
            for(int i = 0; i < taskCount; ++i) {
               K4.a_2 task = tasks[i];
               if (task != null) {
                  task.j = true;
                  task.interrupt();
               }
            }
         }

         l slideCache = this.viewerControls.l;
         if (slideCache != null) {
            slideCache.c.evictAll();
            this.viewerControls.l.d = true;
         }
      }

      this.viewerControls = new m1.c_2((SimpleCpvActivity)this, menuLayout);
      // Menu state is filled in before the layout becomes visible in the container.
      this.updateMenuState();
      this.menuContainer.addView(menuLayout);
   }

   public final void setupToolbar() {
      ViewGroup parent = (ViewGroup)this.findViewById(2131296393);

      LayoutInflater inflater = this.getLayoutInflater();
      Toolbar newToolbar = (Toolbar)inflater.inflate(2131492911, parent, false);

      if (newToolbar != null) {
         newToolbar.setNavigationOnClickListener(this.navigationClickListener);
      }

      // The old toolbar is swapped out but its visibility is carried over from toolbarVisibility,
      // so a hidden toolbar stays hidden after rebuilding.
      Toolbar oldToolbar = this.toolbar;
      if (oldToolbar != null) {
         parent.removeView(oldToolbar);
      }

      this.toolbar = newToolbar;
      if (newToolbar != null) {
         newToolbar.setVisibility(this.toolbarVisibility);
         // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
         parent.addView(newToolbar, new ViewGroup.LayoutParams(-1, -2));
         n4.a_2.t(newToolbar, this.getToolbarInsets());
      }

      // Both calls read this.toolbar, so they have to run after the new toolbar is assigned.
      this.updateMenuItems();
      this.applyTheme();
   }

   public final void updateMenuItems() {
      Toolbar bar = this.toolbar;
      Menu menu;
      if (bar != null) {
         menu = bar.getMenu();
      } else {
         menu = null;
      }

      if (menu != null) {
         // The menu is cleared before every refill. An A_2 fragment supplies its own items and
         // click listener.
         menu.clear();

         androidx.fragment.app.v_2 fragment = this.currentFragment;
         if (fragment instanceof A_2) {
            A_2 menuFragment = (A_2)fragment;

            menuFragment.d(menu, this.getMenuInflater());

            o1_2 itemClickListener = menuFragment.e();
            bar = this.toolbar;

            if (bar != null) {
               bar.setOnMenuItemClickListener(itemClickListener);
            }
         } else {
            ContentSettings params = this.viewerParams;
            if (params != null) {
               // Only the low byte of i is compared. Without parameters this throws, but only when
               // a toolbar exists.
               if ((params.i & 0xFF) == 3) {
                  this.getMenuInflater().inflate(2131623938, menu);
               } else if (params.d()) {
                  this.getMenuInflater().inflate(2131623936, menu);
               } else {
                  this.getMenuInflater().inflate(2131623937, menu);
               }

               d_2 itemClickListener = new d_2(this, 1);
               bar = this.toolbar;

               if (bar != null) {
                  bar.setOnMenuItemClickListener(itemClickListener);
               }
            } else {
               throw new IllegalStateException();
            }
         }
      }
   }

   public final void hideFragment(boolean animate) {
      if (this.currentFragment != null) {
         int exitAnimation;
         if (animate) {
            exitAnimation = 2130771993;
         } else {
            exitAnimation = 0;
         }

         S_2 fragmentManager = this.getSupportFragmentManager();

         fragmentManager.getClass();

         androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
         transaction.b = 0;
         transaction.c = exitAnimation;
         transaction.d = 0;
         transaction.e = 0;
         transaction.g(this.currentFragment);
         transaction.d(false);

         // currentFragment is cleared before the bar updates, because both show bars while a
         // fragment is set.
         this.currentFragment = null;

         this.updateStatusBar();
         this.updateNavBars();
      }

      // The menu and theme are refreshed even when no fragment was open.
      this.updateMenuItems();
      this.applyTheme();
   }

   public final void removeMarker(String markerId) {
      if (this.viewerParams != null) {
         C1.j_2 helper = this.databaseHelper;

         // The delete is limited to this book's content key and the marker id. It is skipped
         // without parameters, but the in-memory removal below still runs.
         String[] args = new String[]{this.viewerParams.h, markerId};
         SQLiteDatabase db = (SQLiteDatabase)((C4.c_2)helper.i).b;

         db.beginTransaction();
         db.delete("marker", "content_key = ? AND id = ?", args);
         db.setTransactionSuccessful();
         db.endTransaction();
      }

      // Only known markers are removed from the view, and only the i0 engine is told about it.
      if ((j0_2)this.markerMap.get(markerId) != null) {
         String[] ids = new String[]{markerId};
         this.markerMap.remove(ids[0]);

         BookPageView view = this.pageView;

         if (view.i0 != null) {
            String id = ids[0];
            if (id != null) {
               view.n0.a(id);

               p0_2 observers = view.t0;
               if (observers != null) {
                  ArrayList list = observers.b.h;
                  int count = list.size();

                  for(int index = 0; index < count; ++index) {
                     ((o0_2)list.get(index)).e.add(id);
                  }
               }

               view.i0.P(id);
            }
         }
      }
   }

   public final void resetAutoPlay() {
      // Restarts a running countdown from its full length. When auto play is off, nothing happens.
      CountDownTimer timer = (CountDownTimer)this.autoPlayController.b;

      if (timer != null) {
         timer.cancel();
         timer.start();
      }
   }

   public final void showFragment(androidx.fragment.app.v_2 fragment, boolean animate) {
      // Showing the fragment that is already current does nothing.
      if (this.currentFragment != fragment) {
         this.currentFragment = fragment;

         int enterAnimation;
         if (animate) {
            enterAnimation = 2130771992;
         } else {
            enterAnimation = 0;
         }

         S_2 fragmentManager = this.getSupportFragmentManager();
         fragmentManager.getClass();

         androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
         transaction.b = enterAnimation;
         transaction.c = 0;
         transaction.d = 0;
         transaction.e = 0;
         // The container id is the fragment container from onCreate, and the "FRAGMENT" tag is
         // what onCreate searches for on recreation.
         transaction.e(2131296392, this.currentFragment, "FRAGMENT", 2);
         transaction.d(false);

         this.updateStatusBar();
         this.updateNavBars();
      }
   }

   public final void showMenu(boolean animate) {
      // Opening the menu ends any search or selection, hides the keyboard and hides the footer.
      this.clearSelection();

      View view = this.toolbar;
      if (view == null || view.getVisibility() != 0) {
         Animation animation = null;

         if (animate) {
            Context context = this.getApplicationContext();
            animation = AnimationUtils.loadAnimation(context, 2130771992);
         }

         // The state is recorded even without a toolbar, so setupToolbar applies it later.
         this.toolbarVisibility = 0;
         view = this.toolbar;

         if (view != null) {
            view.setVisibility(0);

            if (animation != null) {
               this.toolbar.startAnimation(animation);
            }
         }
      }

      if (!this.isMenuVisible()) {
         this.menuContainer.setVisibility(0);

         if (animate) {
            this.menuContainer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130771992));
         }
      }

      this.updateStatusBar();
      this.updateNavBars();
   }

   public final void search(String query) {
      int[] pages = this.pageView.getCurrentPageNumbers();
      int first = -1;

      if (pages != null && pages.length > 0) {
         first = pages[0];
      }

      // A search starts only when a current page is known and the query is non-empty. Otherwise
      // searchQuery keeps its old value.
      if (first >= 1 && !TextUtils.isEmpty(query)) {
         this.searchQuery = query;

         this.pageView.v(query, SEARCH_OPTIONS, this.searchCallback);
      }
   }

   public final void stopAutoPlay() {
      I4.b_2 controller = this.autoPlayController;

      synchronized (controller) {
         CountDownTimer timer = (CountDownTimer)controller.b;
         // A null timer means auto play is not running. The listener is then not notified.
         if (timer == null) {
            return;
         }

         // The timer is cleared before the listener runs, because updateMenuState treats a
         // non-null controller.b as "auto play running".
         timer.cancel();
         controller.b = null;

         a1.c_2 listener = (a1.c_2)controller.c;
         if (listener != null) {
            ((BaseViewerActivity)listener.j).updateMenuState();
         }
      }
   }

   public final void reloadBook() {
      if (this.viewerParams == null) {
         return;
      }

      ContentSettings params = this.viewerParams;

      // The parameters are captured at call time and handed to e_2.
      this.pageView.s(new e_2(this, params, 0));
   }

   public final void updateMenuState() {
      if (this.viewerControls == null) {
         return;
      }

      int totalPages = this.pageView.getTotalPageCount();
      if (totalPages < 1) {
         // With no pages the slider is disabled and the label shows a placeholder. The later
         // updateSlider call then returns early because the range is empty.
         E4.a_2 dialog = this.viewerControls.b;
         if (dialog != null) {
            ((Slider)dialog.i).setEnabled(false);
         }

         m1.c_2 controls = this.viewerControls;
         String text = this.getString(2131886189);
         TextView label = controls.d;
         if (label != null) {
            label.setText(text);
         }
      } else {
         E4.a_2 dialog = this.viewerControls.b;
         if (dialog != null) {
            ((Slider)dialog.i).setEnabled(true);
         }
      }

      m1.c_2 controls = this.viewerControls;
      boolean isRtl = x4.i_2.a(this.bookContent);
      E4.a_2 dialog = controls.b;
      if (dialog != null && dialog.h != isRtl) {
         dialog.h = isRtl;
         ColorStateList lightList = (ColorStateList)dialog.j;
         ColorStateList darkList = (ColorStateList)dialog.k;
         Slider slider = (Slider)dialog.i;
         // On right-to-left books the tint lists are swapped, so the filled part of the track runs
         // from the other side. The swap happens only when the direction flips.
         if (isRtl) {
            slider.setTrackActiveTintList(darkList);
            slider.setTrackInactiveTintList(lightList);
         } else {
            slider.setTrackActiveTintList(lightList);
            slider.setTrackInactiveTintList(darkList);
         }
      }

      J4.l gallery = controls.c;
      if (gallery != null) {
         LinearLayoutManager layoutManager = (LinearLayoutManager)gallery.b;
         layoutManager.c(null);
         // The gallery is relaid out only when the direction actually changes.
         if (isRtl != layoutManager.t) {
            layoutManager.t = isRtl;
            layoutManager.m0();
         }
      }

      // A non-null timer means auto play is running. While it runs, page-moving controls are
      // disabled and only the stop button shows.
      boolean isAutoScrolling = (CountDownTimer)this.autoPlayController.b != null;

      m1.c_2 buttons = this.viewerControls;
      View playButton = buttons.e;
      if (playButton != null) {
         playButton.setVisibility(isAutoScrolling ? View.INVISIBLE : View.VISIBLE);
      }

      View stopButton = buttons.f;
      if (stopButton != null) {
         stopButton.setVisibility(isAutoScrolling ? View.VISIBLE : View.INVISIBLE);
      }

      buttons = this.viewerControls;
      boolean interactive = !isAutoScrolling;
      View prevButton = buttons.j;
      if (prevButton != null) {
         prevButton.setEnabled(interactive);
      }

      buttons = this.viewerControls;
      // This button is enabled purely by whether jumpHistoryUri is set.
      boolean hasSearch = this.jumpHistoryUri != null;
      View searchButton = buttons.i;
      if (searchButton != null) {
         searchButton.setEnabled(hasSearch);
      }

      buttons = this.viewerControls;
      // Undo needs at least one saved jump and auto play stopped.
      boolean canUndo = !isAutoScrolling && !this.jumpHistory.isEmpty();
      View undoButton = buttons.g;
      if (undoButton != null) {
         undoButton.setEnabled(canUndo);
      }

      buttons = this.viewerControls;
      View nextButton = buttons.h;
      if (nextButton != null) {
         nextButton.setEnabled(interactive);
      }

      MenuItem menuItem = null;
      Toolbar bar = this.toolbar;
      Menu menu;
      if (bar != null) {
         menu = bar.getMenu();
      } else {
         menu = null;
      }

      if (menu != null) {
         menuItem = menu.findItem(2131296428);
      }

      if (menuItem != null) {
         menuItem.setEnabled(interactive);
      }

      this.updateSlider();
   }

   public final void updateNavBars() {
      // Under the dark theme the navigation bars always stay visible.
      if (this.isDarkTheme()) {
         if (!this.navigationBarsShown) {
            this.navigationBarsShown = true;
            ((u4.a_2)this.insetsController.i).E(2);
         }
      } else {
         boolean keyboardShown;
         if (Build.VERSION.SDK_INT >= 30) {
            keyboardShown = this.keyboardVisible;
         } else if (!this.isDarkTheme()) {
            // Treat a visible frame shrunk by more than 15% as an open soft keyboard
            Rect r = new Rect();
            this.getContentRoot().getWindowVisibleDisplayFrame(r);
            int screenH = this.getContentRoot().getHeight();
            // For example, a root 2000 px high with a visible bottom of 1600 leaves 400 px hidden,
            // which is above 300, so the keyboard counts as shown.
            keyboardShown = screenH - r.bottom > screenH * 0.15F;
         } else {
            keyboardShown = false;
         }

         // System bars are hidden only when no keyboard, menu or fragment is on screen. Showing
         // goes through navigationBarsShown, so E(2) is not repeated while they are already shown.
         if (!keyboardShown && !this.isMenuVisible() && this.currentFragment == null) {
            this.navigationBarsShown = false;
            ((u4.a_2)this.insetsController.i).v(2);
         } else if (!this.navigationBarsShown) {
            this.navigationBarsShown = true;
            ((u4.a_2)this.insetsController.i).E(2);
         }
      }
   }

   public final void applyPreferences() {
      SharedPreferences prefs = this.getSharedPreferences("jp.welvimex.android.publus.viewer_preferences", 0);
      Context ctx = this.getApplicationContext();

      // Orientation is only forced below API 31 or on screens whose smallest width is under 600
      // dp. Larger screens on API 31+ keep the system orientation.
      if (Build.VERSION.SDK_INT < 31 || ctx.getResources().getConfiguration().smallestScreenWidthDp < 600) {
         int orientationType = 1;

         try {
            orientationType = A.e_2.t(prefs.getString(this.getString(2131886277), this.getString(2131886213)));
         } catch (Exception ignored) {
         }

         // Types map to ActivityInfo constants: 1 gives -1 (unspecified), 2 gives 1 (portrait), 3
         // gives 0 (landscape), 4 gives 9 (reverse portrait) and 5 gives 8 (reverse landscape). A
         // parse failure leaves type 1, and any other type throws.
         int requested = 1;
         if (orientationType != 1) {
            if (orientationType != 2) {
               if (orientationType != 3) {
                  if (orientationType != 4) {
                     if (orientationType != 5) {
                        throw null;
                     }

                     requested = 8;
                  } else {
                     requested = 9;
                  }
               } else {
                  requested = 0;
               }
            }
         } else {
            requested = -1;
         }

         this.setRequestedOrientation(requested);
      }

      int brightness;
      if (prefs.getBoolean(this.getString(2131886262), this.getResources().getBoolean(2131034117))) {
         brightness = 0;
      } else {
         brightness = prefs.getInt(this.getString(2131886263), this.getResources().getInteger(2131361799));
      }

      // A negative value keeps the system brightness
      if (brightness <= 0) {
         brightness = -1;
      } else if (brightness > 100) {
         brightness = 100;
      }

      Window window = this.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      // For example, 55 gives 0.55 and 150 is clamped to 100, giving 1.0. The -1 sentinel gives
      // -0.01, which is still negative.
      attributes.screenBrightness = brightness / 100.0F;
      window.setAttributes(attributes);

      String tapAction = prefs.getString(this.getString(2131886281), this.getString(2131886215));
      if (tapAction == null) {
         throw new NullPointerException("Name is null");
      }

      int tapType;
      // Stored names must match exactly. A null value throws NullPointerException and an unknown
      // value throws IllegalArgumentException, here and in every mapping below.
      if (tapAction.equals("NORMAL")) {
         tapType = 1;
      } else if (tapAction.equals("NEXT")) {
         tapType = 2;
      } else {
         if (!tapAction.equals("NONE")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.TapAction.".concat(tapAction));
         }

         tapType = 3;
      }

      this.tapActionType = tapType;

      f1.x_2 animationType = this.isScrollLayout() ? f1.x_2.SCROLL : f1.x_2.SLIDE;
      this.pageView.setPageAnimationType(animationType);

      // Slides are instant only when the stored value equals the string 2131886216. Any other
      // value gives 250 ms.
      if (!prefs.getString(this.getString(2131886257), this.getString(2131886204)).equals(this.getString(2131886216))) {
         this.pageView.setSlideAnimationDuration(250);
      } else {
         this.pageView.setSlideAnimationDuration(0);
      }

      if (!this.isScrollLayout()) {
         boolean keepScale = prefs.getBoolean(this.getString(2131886272), this.getResources().getBoolean(2131034118));
         this.pageView.setKeepScale(keepScale);
      }

      this.autoPlaySeconds = prefs.getInt(this.getString(2131886259), this.getResources().getInteger(2131361798));
      this.autoPlayRepeat = prefs.getBoolean(this.getString(2131886260), this.getResources().getBoolean(2131034116));

      String autoPlayPref = prefs.getString(this.getString(2131886258), this.getString(2131886205));
      if (autoPlayPref == null) {
         throw new NullPointerException("Name is null");
      }

      int direction;
      if (autoPlayPref.equals("FORWARD")) {
         direction = 1;
      } else if (autoPlayPref.equals("REVERSE")) {
         direction = 2;
      } else {
         if (!autoPlayPref.equals("RANDOM")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.AutoPlayDirection.".concat(autoPlayPref));
         }

         direction = 3;
      }

      this.autoPlayDirection = direction;

      boolean scheduleReload = false;

      boolean showTulips = this.isScrollLayout() || prefs.getBoolean(this.getString(2131886282), this.getResources().getBoolean(2131034121));
      // r = 2 marks scroll-style paging; getTapDirection reads it.
      int pageLayout = showTulips ? 2 : 1;

      f1.G_2 config = this.pageView.getConfiguration();
      if (config.r != pageLayout) {
         config.r = pageLayout;
         scheduleReload = true;
      }

      if (!this.isScrollLayout()) {
         String savedLayout = prefs.getString(this.getString(2131886273), this.getString(2131886210));
         if (savedLayout == null) {
            throw new NullPointerException("Name is null");
         }

         int layoutMode;
         if (savedLayout.equals("SINGLE")) {
            layoutMode = 1;
         } else if (savedLayout.equals("SINGLE_SCROLLABLE")) {
            layoutMode = 2;
         } else {
            if (!savedLayout.equals("DOUBLE")) {
               throw new IllegalArgumentException(
                  "No enum constant com.talbeza.bookreader.Configuration.LandscapeSyntheticSpread.".concat(savedLayout));
            }

            layoutMode = 3;
         }

         config = this.pageView.getConfiguration();
         if (config.p != layoutMode) {
            config.p = layoutMode;
            scheduleReload = true;
         }
      }

      if (this.bookContent instanceof g1.a_2) {
         N_2 pageDirection = ((SimpleCpvActivity)this).h0;

         // An EPUB book needs the page direction set on the SimpleCpvActivity first, otherwise
         // this throws.
         if (pageDirection == null) {
            throw new IllegalStateException();
         }

         g1.a_2 epubContent = (g1.a_2)this.bookContent;
         if (epubContent.i != pageDirection) {
            epubContent.i = pageDirection;

            try {
               // Keeps the checked loader exception catchable below
               if (false) {
                  throw (j4.a_2)null;
               }

               h4.i_2 loader = epubContent.b();
               boolean isRtl = pageDirection == N_2.RIGHT_TO_LEFT;

               // Only a k4.a_2 loader can switch direction. Any other loader throws
               // UnsupportedOperationException, which the catch below does not handle.
               if (!(loader instanceof k4.a_2)) {
                  loader.getClass();
                  throw new UnsupportedOperationException();
               }

               loader.c = isRtl;
               epubContent.j(epubContent.j);
            } catch (j4.a_2 ignored) {
            }

            // After a direction change the spread is remapped by ordinal: ordinal 2 becomes mode 4
            // and ordinal 3 becomes mode 3. The block below may then apply the saved preference
            // again.
            int spread = y.h_2.d(epubContent.j);
            if (spread == 2) {
               epubContent.j(4);
            } else if (spread == 3) {
               epubContent.j(3);
            }

            scheduleReload = true;
         }
      }

      if (this.bookContent instanceof g1.a_2 && !this.isScrollLayout()) {
         g1.a_2 epubContent = (g1.a_2)this.bookContent;
         int pageMode = 2;

         // A SINGLE preference gives mode 2. Any other value gives 3 for left-to-right books and 4
         // for any other direction.
         if (!"SINGLE".equals(prefs.getString(this.getString(2131886268), this.getString(2131886207)))) {
            if (epubContent.i == N_2.LEFT_TO_RIGHT) {
               pageMode = 3;
            } else {
               pageMode = 4;
            }
         }

         if (epubContent.j != pageMode) {
            epubContent.j(pageMode);
            scheduleReload = true;
         }
      }

      String savedFont = prefs.getString(this.getString(2131886270), this.getString(2131886209));
      if (savedFont == null) {
         throw new NullPointerException("Name is null");
      }

      int face;
      if (savedFont.equals("AUTHOR")) {
         face = 1;
      } else if (savedFont.equals("SERIF")) {
         face = 2;
      } else {
         if (!savedFont.equals("SANS_SERIF")) {
            throw new IllegalArgumentException(
               "No enum constant com.talbeza.bookreader.Configuration.FontFace.".concat(savedFont));
         }

         face = 3;
      }

      config = this.pageView.getConfiguration();
      if (config.s != face) {
         config.s = face;
         scheduleReload = true;
      }

      int fontSize = prefs.getInt(this.getString(2131886271), this.getResources().getInteger(2131361800));
      // The stored size is multiplied by 10 before it reaches the configuration, so 12 becomes
      // 120. A result of zero or less throws, but only when it differs from the current value.
      int scaledFontSize = fontSize * 10;

      f1.G_2 configVw = this.pageView.getConfiguration();
      if (configVw.c != scaledFontSize) {
         if (scaledFontSize <= 0) {
            throw new IllegalArgumentException();
         }

         configVw.c = scaledFontSize;
         scheduleReload = true;
      }

      String savedColor = prefs.getString(this.getString(2131886269), this.getString(2131886208));
      if (savedColor == null) {
         throw new NullPointerException("Name is null");
      }

      int fgType;
      if (savedColor.equals("AUTHOR")) {
         fgType = 1;
      } else if (savedColor.equals("WHITE")) {
         fgType = 2;
      } else if (savedColor.equals("BLACK")) {
         fgType = 3;
      } else if (savedColor.equals("SEPIA")) {
         fgType = 4;
      } else {
         if (!savedColor.equals("GRAY")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.ForegroundColor.".concat(savedColor));
         }

         fgType = 5;
      }

      // Colors are ARGB ints. -1 is 0xFFFFFFFF (white), -16777216 is 0xFF000000 (black), -1060188
      // is 0xFFEFD2A4 and -7829368 is 0xFF888888. AUTHOR maps to 0, which is fully transparent.
      int fgColor;
      switch (fgType) {
         case 1:
            fgColor = 0;
            break;
         case 2:
            fgColor = -1;
            break;
         case 3:
            fgColor = -16777216;
            break;
         case 4:
            fgColor = -1060188;
            break;
         case 5:
            fgColor = -7829368;
            break;
         default:
            throw null;
      }

      f1.G_2 configFg = this.pageView.getConfiguration();
      if (configFg.a != fgColor) {
         configFg.a = fgColor;
         scheduleReload = true;
      }

      String savedBg = prefs.getString(this.getString(2131886261), this.getString(2131886206));
      // The slide-cache field name is wrong only in appearance; this block is the background twin
      // of the foreground table above.
      if (savedBg == null) {
         throw new NullPointerException("Name is null");
      }

      int bgType;
      if (savedBg.equals("AUTHOR")) {
         bgType = 1;
      } else if (savedBg.equals("WHITE")) {
         bgType = 2;
      } else if (savedBg.equals("BLACK")) {
         bgType = 3;
      } else if (savedBg.equals("SEPIA")) {
         bgType = 4;
      } else {
         if (!savedBg.equals("GRAY")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.BackgroundColor.".concat(savedBg));
         }

         bgType = 5;
      }

      int bgColor;
      switch (bgType) {
         case 1:
            bgColor = 0;
            break;
         case 2:
            bgColor = -1;
            break;
         case 3:
            bgColor = -16777216;
            break;
         case 4:
            bgColor = -1060188;
            break;
         case 5:
            bgColor = -7829368;
            break;
         default:
            throw null;
      }

      f1.G_2 configBg = this.pageView.getConfiguration();
      if (configBg.b != bgColor) {
         configBg.b = bgColor;
         scheduleReload = true;
      }

      f1.G_2 configImg = this.pageView.getConfiguration();
      // j is forced back to -1 on every pass, whatever was set before.
      if (configImg.j != -1) {
         configImg.j = -1;
         scheduleReload = true;
      }

      String savedLineHeight = prefs.getString(this.getString(2131886274), this.getString(2131886211));
      if (savedLineHeight == null) {
         throw new NullPointerException("Name is null");
      }

      int lineHeightType;
      if (savedLineHeight.equals("AUTHOR")) {
         lineHeightType = 1;
      } else if (savedLineHeight.equals("SMALL")) {
         lineHeightType = 2;
      } else if (savedLineHeight.equals("MEDIUM")) {
         lineHeightType = 3;
      } else {
         if (!savedLineHeight.equals("LARGE")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.LineHeight.".concat(savedLineHeight));
         }

         lineHeightType = 4;
      }

      // AUTHOR maps to -1.0, which is not a multiplier. The other choices scale line height by
      // 1.2, 1.7 or 2.2.
      float ratio;
      switch (lineHeightType) {
         case 1:
            ratio = -1.0F;
            break;
         case 2:
            ratio = 1.2F;
            break;
         case 3:
            ratio = 1.7F;
            break;
         case 4:
            ratio = 2.2F;
            break;
         default:
            throw null;
      }

      f1.G_2 configRatio = this.pageView.getConfiguration();
      if (configRatio.d != ratio) {
         configRatio.d = ratio;
         scheduleReload = true;
      }

      String savedMargin = prefs.getString(this.getString(2131886275), this.getString(2131886212));
      if (savedMargin == null) {
         throw new NullPointerException("Name is null");
      }

      int marginType;
      if (savedMargin.equals("NONE")) {
         marginType = 1;
      } else if (savedMargin.equals("SMALL")) {
         marginType = 2;
      } else if (savedMargin.equals("MEDIUM")) {
         marginType = 3;
      } else {
         if (!savedMargin.equals("LARGE")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.Margin.".concat(savedMargin));
         }

         marginType = 4;
      }

      // Left and right margins are 0, 6, 10 and 14; top and bottom are 0, 12, 24 and 30. For
      // example, MEDIUM gives (10, 24, 10, 24).
      int marginLeft;
      switch (marginType) {
         case 1:
            marginLeft = 0;
            break;
         case 2:
            marginLeft = 6;
            break;
         case 3:
            marginLeft = 10;
            break;
         case 4:
            marginLeft = 14;
            break;
         default:
            throw null;
      }

      int marginTop;
      switch (marginType) {
         case 1:
            marginTop = 0;
            break;
         case 2:
            marginTop = 12;
            break;
         case 3:
            marginTop = 24;
            break;
         case 4:
            marginTop = 30;
            break;
         default:
            throw null;
      }

      int marginRight;
      switch (marginType) {
         case 1:
            marginRight = 0;
            break;
         case 2:
            marginRight = 6;
            break;
         case 3:
            marginRight = 10;
            break;
         case 4:
            marginRight = 14;
            break;
         default:
            throw null;
      }

      int marginBottom;
      switch (marginType) {
         case 1:
            marginBottom = 0;
            break;
         case 2:
            marginBottom = 12;
            break;
         case 3:
            marginBottom = 24;
            break;
         case 4:
            marginBottom = 30;
            break;
         default:
            throw null;
      }

      U_2 newMargin = new U_2(marginLeft, marginTop, marginRight, marginBottom);

      f1.G_2 configMargin = this.pageView.getConfiguration();
      U_2 curr = configMargin.h;
      // U_2 is built as (left, top, right, bottom), and its fields are read back here as c = left,
      // a = top, d = right and b = bottom. Keep this comparison in step with U_2's fields.
      if (!(curr.c == marginLeft && curr.a == marginTop && curr.d == marginRight && curr.b == marginBottom)) {
         configMargin.h = newMargin;
         scheduleReload = true;
      }

      boolean vertical = prefs.getBoolean(this.getString(2131886279), this.getResources().getBoolean(2131034120));

      f1.G_2 configVertical = this.pageView.getConfiguration();
      if (configVertical.k != vertical) {
         configVertical.k = vertical;
         scheduleReload = true;
      }

      // Scroll layout always starts at 0. Otherwise the value comes from the viewer parameters,
      // and 10 is used only when none are loaded.
      int startItem = 10;
      if (this.isScrollLayout()) {
         startItem = 0;
      } else if (this.viewerParams != null) {
         startItem = this.viewerParams.p;
      }

      f1.G_2 configStart = this.pageView.getConfiguration();
      if (configStart.i != startItem) {
         configStart.i = startItem;
         scheduleReload = true;
      }

      f1.G_2 configFont = this.pageView.getConfiguration();
      // The font family string is reset to empty on every pass.
      if (!configFont.l.equals("")) {
         configFont.l = "";
         scheduleReload = true;
      }

      // Each setting above only raises scheduleReload when it actually changed, so unchanged
      // preferences cause no reload. All changes share a single reload and one menu refresh.
      if (scheduleReload) {
         this.pageView.q();
         this.updateMenuState();
      }
   }

   public final void updateStatusBar() {
      // Under the dark theme the status bars always stay visible.
      if (this.isDarkTheme()) {
         if (!this.statusBarsShown) {
            this.statusBarsShown = true;
            ((u4.a_2)this.insetsController.i).E(1);
         }
      } else {
         boolean uiShown = this.isMenuVisible() || this.currentFragment != null;
         boolean show;

         switch (y.h_2.d(this.bottomBarMode)) {
            case 0:
               int systemTop = this.systemBarInsets.b;
               int cutoutTop = this.cutoutInsets.b;
               // Shown with the UI, or when a top cutout exists that is at least as tall as the
               // system bar inset. For example, a system top of 80 and a cutout of 96 keeps the
               // bar shown.
               show = uiShown || (systemTop <= cutoutTop && cutoutTop > 0);
               break;
            case 1:
               show = false;
               break;
            default:
               show = uiShown;
         }

         if (show) {
            if (!this.statusBarsShown) {
               this.statusBarsShown = true;
               ((u4.a_2)this.insetsController.i).E(1);
            }
         } else {
            // Hiding always calls v(1), even when the bars are already hidden.
            this.statusBarsShown = false;
            ((u4.a_2)this.insetsController.i).v(1);
         }
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Restarts a running countdown from its full length, so the next automatic turn waits a
      // whole interval after the change.
      this.resetAutoPlay();
      // The toolbar is rebuilt before the menu. rebuildMenu ends in updateMenuState, which looks
      // up an item in the toolbar menu that setupToolbar's updateMenuItems has just inflated.
      this.setupToolbar();
      this.rebuildMenu();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(2131492897);

      ViewGroup root = (ViewGroup)this.findViewById(2131296393);

      Window window = this.getWindow();
      this.insetsController = new a1.l(window, this.getContentRoot());

      u4.a_2 controller = (u4.a_2)this.insetsController.i;
      controller.D();

      n4.a_2.s(window, false);

      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= 30) {
         // I4.c_2 takes the insets controller, so the controller has to be created first. On API
         // 30+ the system bar colors are transparent so these background views show through.
         this.systemBarBackgrounds = new I4.c_2((ViewGroup)this.getContentRoot(), this.insetsController);

         A0.t_2.t(window.getAttributes());
         A0.w_2.t(window);
         A0.w_2.C(window);
         window.setStatusBarColor(0);
         window.setNavigationBarColor(0);
      } else if (sdk >= 28) {
         A0.t_2.D(window.getAttributes());
      }

      View content = this.getContentRoot();
      A4.a_2 listener = new A4.a_2(this, 0, root);
      L.l(content, listener);

      this.getContentRoot().getViewTreeObserver().addOnGlobalLayoutListener(new A4.b_2(this, root));

      S_2 fm = this.getSupportFragmentManager();
      h_2 adapter = new h_2(this);
      fm.p.add(adapter);

      // These keys match the ones the dialogs are shown with, such as DIALOG_ERROR_FINISH in
      // showError, so results reach these listeners.
      d_2 dialogListener1 = new d_2(this, 2);
      S_2 fm2 = this.getSupportFragmentManager();
      E4.c_2.p(DIALOG_EXTERNAL_LINK, fm2, this, dialogListener1);

      d_2 dialogListener2 = new d_2(this, 3);
      S_2 fm3 = this.getSupportFragmentManager();
      E4.c_2.p(DIALOG_DELETE_MARKER, fm3, this, dialogListener2);

      d_2 dialogListener3 = new d_2(this, 4);
      S_2 fm4 = this.getSupportFragmentManager();
      E4.c_2.p(DIALOG_ERROR_FINISH, fm4, this, dialogListener3);

      G_2 backCallback = this.backPressedCallback;
      if (backCallback != null) {
         this.getOnBackPressedDispatcher().a(this, backCallback);
      }

      // The same "FRAGMENT" tag that showFragment uses, so an open fragment is found again after
      // recreation.
      this.currentFragment = this.getSupportFragmentManager().C("FRAGMENT");
      this.pageView = (BookPageViewExt)this.findViewById(2131296398);
      this.menuContainer = (ViewGroup)this.findViewById(2131296395);
      this.contentContainer = (ViewGroup)this.findViewById(2131296397);
      this.footerContainer = (ViewGroup)this.findViewById(2131296396);
      this.fragmentContainer = (ViewGroup)this.findViewById(2131296392);
      this.dimView = this.findViewById(2131296394);

      GestureDetector gestureDetector = new GestureDetector(this.getApplicationContext(), new f1.q_2(this, 1));
      this.pageView.setGestureDetector(gestureDetector);

      v_2 tapListener = new v_2(this);
      this.pageView.setTapEventListener(tapListener);

      r_2 scaleListener = new r_2(this);
      this.pageView.setScaleListener(scaleListener);

      s_2 scrollListener = new s_2(this);
      this.pageView.setScrollListener(scrollListener);

      q_2 pageListener = new q_2(this);
      this.pageView.setPageChangeListener(pageListener);

      o_2 endListener = new o_2();
      this.pageView.setEndOfBookListener(endListener);

      k analysisListener = new k(this);
      this.pageView.setAnalysisListener(analysisListener);

      n_2 drawListener = new n_2(this);
      this.pageView.setDrawListener(drawListener);

      x0_2 errorListener = new x0_2(this);
      this.pageView.setViewerErrorListener(errorListener);

      this.pageView.setSelectionListener(this.selectionListener);
      this.pageView.setDrawingColorOnLoading(f1.o_2.BACKGROUND_COLOR);

      this.pageSpacing = (int)this.getResources().getDimension(2131165281);

      int markerHighlight = this.getColorCompat(2131099756);
      int markerUnderline = this.getColorCompat(2131099757);
      int markerBold = this.getColorCompat(2131099755);
      int markerSidebar = this.getColorCompat(2131099754);

      this.colorMap.put(2131296442, markerHighlight);
      this.colorMap.put(2131296444, markerUnderline);
      this.colorMap.put(2131296441, markerBold);
      this.colorMap.put(2131296439, markerSidebar);

      Context appCtx = this.getApplicationContext();
      this.sharedHelper = new a1.r_2(appCtx, 2);
      this.databaseHelper = new C1.j_2(this.getApplicationContext());

      boolean showMenu = false;
      ContentSettings savedParams = null;

      // These keys match the ones written in onSaveInstanceState.
      if (savedInstanceState != null) {
         savedParams = (ContentSettings)savedInstanceState.getSerializable("CpvActivity.params");
         showMenu = savedInstanceState.getBoolean("CpvActivity.menuShown", false);
         this.jumpHistoryUri = savedInstanceState.getString("CpvActivity.jumpHistoryUri");
      }

      // The container fields must be found first, because showMenu and hideMenu touch
      // menuContainer. The toolbar may still be null here; its visibility is recorded in
      // toolbarVisibility.
      if (showMenu) {
         this.showMenu(false);
      } else {
         this.hideMenu();
      }

      Context ctx = this.getApplicationContext();
      b_2.b();
      b_2.a.add(this.contentPublisherListener);

      // Parameters already held by b_2 win. The file is only read when none are held.
      ContentSettings pending = b_2.b;
      if (pending == null) {
         // Fall back to the parameters the publisher stored on disk
         File dataFile = new File(ctx.getFilesDir(), "jp.welvimex.android.publus.viewer.ContentPublisher_data");
         // ContentSettings must be Serializable for this read. A missing or unreadable file is
         // logged and treated as having no pending parameters.
         try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile))) {
            pending = (ContentSettings)in.readObject();
         } catch (ClassNotFoundException | IOException e) {
            n4.a_2.h(e);
            pending = null;
         }
      }

      if (pending != null) {
         this.contentPublisherListener.a(pending, savedParams);
      }

      // If neither the restored state nor the publisher set viewerParams, an error with code 16 is
      // shown.
      if (this.viewerParams == null) {
         this.showError(new s0_2(16, null));
      }

      // Set last, so stopAutoPlay calls made before this point notify no one.
      a1.c_2 autoPlayListener = new a1.c_2(this);
      this.autoPlayController.c = autoPlayListener;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      m_2 listener = this.contentPublisherListener;
      // The publisher listener is removed first, so the publisher no longer calls back into a
      // destroyed activity.
      b_2.b();
      b_2.a.remove(listener);

      // The cache is saved before pageView.h(), because saving reads the cache data from the page
      // view.
      this.saveCacheData();
      this.pageView.h();

      if (this.viewerControls != null) {
         J4.l gallery = this.viewerControls.c;

         if (gallery != null) {
            K4.a_2[] tasks = (K4.a_2[])((a1.m_2)gallery.d).k;
            int length = tasks.length;

            for(int i = 0; i < length; ++i) {
               K4.a_2 task = tasks[i];
               if (task != null) {
                  task.j = true;
                  task.interrupt();
               }
            }
         }

         l slideCache = this.viewerControls.l;
         if (slideCache != null) {
            slideCache.c.evictAll();
            this.viewerControls.l.d = true;
         }
         this.viewerControls = null;
      }

      // The content is released through E4.c_2.c and then dropped, so later hasOpenBook and
      // isScrollLayout checks see no book.
      E4.c_2.c(this.bookContent);
      this.bookContent = null;
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // These keys are read back in onCreate.
      outState.putSerializable("CpvActivity.params", this.viewerParams);
      outState.putBoolean("CpvActivity.menuShown", this.isMenuVisible());
      outState.putString("CpvActivity.jumpHistoryUri", this.jumpHistoryUri);
   }

   @Override
   public final void onStart() {
      super.onStart();
      BookPageView view = this.pageView;

      L4.g_2 renderer = view.k0;
      if (renderer != null) {
         L4.e_2 thread = renderer.i;

         g3.e_2 lock = L4.g_2.l;
         // The flags are set and waiters woken under the shared lock, then this thread waits on
         // the same lock until the render thread reports k, clears m, or sets x.
         synchronized (lock) {
            thread.l_2 = false;
            thread.v = true;
            thread.x = false;
            lock.notifyAll();

            // Wait until the render thread has resumed
            while (!thread.k && thread.m && !thread.x) {
               try {
                  L4.g_2.l.wait();
               } catch (InterruptedException e) {
                  // An interrupt is recorded again but does not end the wait; the loop keeps
                  // waiting until the thread state changes.
                  Thread.currentThread().interrupt();
               }
            }
         }

         // After resuming, the hit overlay is rebuilt from the current page statuses. Null
         // statuses leave the old hits in place.
         List<h4.y_2> statuses = view.k0.getCurrentPageStatuses();
         if (statuses != null) {
            view.v.l();
            view.v.p(statuses, view.k0.k());
         }
      }
   }

   @Override
   public final void onStop() {
      super.onStop();
      // Auto play stops whenever the activity leaves the screen. The renderer is paused after
      // that.
      this.stopAutoPlay();

      BookPageView view = this.pageView;

      L4.g_2 renderer = view.k0;
      if (renderer != null) {
         renderer.a();
      }

      // A pending engine request (0 or above) is cancelled and reset to -1, but only when the
      // engine exists.
      int pendingRequest = view.w0;
      if (pendingRequest >= 0) {
         e0_2 engine = view.i0;
         if (engine != null) {
            engine.l(pendingRequest);
            view.w0 = -1;
         }
      }
   }

   public final B4.a_2 createSessionRecord() {
      ContentSettings params = this.viewerParams;
      if (params != null && this.sessionId != null) {
         // Each record gets a fresh random UUID. Without parameters or a session id, no record is
         // made.
         return new B4.a_2(params.h, UUID.randomUUID().toString(), this.sessionId, null, M1.a_2.h());
      }

      return null;
   }

   public final int getColorCompat(int colorRes) {
      // Colors are resolved against the application context, not this activity's theme.
      return this.getApplicationContext().getColor(colorRes);
   }

   public final String getErrorMessage(s0_2 error) {
      int code = g0_2.h(error.h);
      Resources res = this.getResources();
      Locale locale = Locale.JAPAN;
      // Looks up a string resource named after the six-digit code, so code 42 looks for
      // "cpv_error_message_000042". A missing resource falls back to a generic message.
      int resId = res.getIdentifier(String.format(locale, "cpv_error_message_%06d", code), "string", this.getPackageName());
      if (resId == 0) {
         resId = 2131886171;
      }

      StringBuilder message = new StringBuilder(this.getString(resId));
      j4.a_2 cause = u0_2.e(error);
      // A j4.a_2 cause gives an E_CGV suffix with its own code. Otherwise the suffix is E_CPV with
      // this code, where -1 is shown as 999999. A fixed locale keeps the format independent of the
      // device locale.
      if (cause != null) {
         message.append(String.format(locale, " (E_CGV_%06d)", Integer.valueOf(cause.h)));
      } else {
         message.append(String.format(locale, " (E_CPV_%06d)", Integer.valueOf(code == -1 ? 999999 : code)));
      }

      return message.toString();
   }

   public final int getCurrentPageNumber() {
      // Priority: the pending page, then pageStatus.b, then the first visible page, then -1 when
      // none is known.
      if (this.pendingPageNumber > 0) {
         return this.pendingPageNumber;
      } else {
         if (this.pageStatus != null && this.pageStatus.b > 0) {
            return this.pageStatus.b;
         } else {
            int[] pageNums = this.pageView.getCurrentPageNumbers();
            if (pageNums != null && pageNums.length > 0) {
               return pageNums[0];
            }

            return -1;
         }
      }
   }

   public final int getTapDirection(boolean forward) {
      // Scroll-style paging gives 1 forward and 2 back. Otherwise 3 or 4 is returned, flipped for
      // right-to-left content, so forward in a right-to-left book gives 4.
      if (this.pageView.getConfiguration().r == 2) {
         return forward ? 1 : 2;
      } else {
         if (x4.i_2.a(this.bookContent) ? !forward : forward) {
            return 3;
         }

         return 4;
      }
   }

   public final void performAction(int action) {
      e2.f_2 ref = this.activityRef;
      ref.H();

      BookPageView view = ((BaseViewerActivity)ref.i).pageView;

      if (view.i0 != null) {
         // With the i0 engine, ordinals 0..3 map to p(1..4). Without it, actions 1 and 2 act only
         // while scrolling and 3 and 4 only when not scrolling; anything else is ignored.
         switch (y.h_2.d(action)) {
            case 0:
               view.i0.p(1, null);
               break;
            case 1:
               view.i0.p(2, null);
               break;
            case 2:
               view.i0.p(3, null);
               break;
            case 3:
               view.i0.p(4, null);
               break;
            default:
         }
      } else {
         H_2 renderer = view.k0;
         if (renderer != null) {
            boolean scrolling = renderer.S;

            if (action == 1 && scrolling) {
               renderer.h(false, null);
            } else if (action == 2 && scrolling) {
               renderer.h(true, null);
            } else if (action == 3 && !scrolling) {
               h4.j_2 layout = renderer.D;
               if (layout != null) {
                  renderer.h(layout.q, null);
               }
            } else if (action == 4 && !scrolling) {
               h4.j_2 layout = renderer.D;
               if (layout != null) {
                  renderer.h(!layout.q, null);
               }
            }
         }
      }
   }

   public final void clearSelection() {
      this.searchQuery = null;

      BookPageView view = this.pageView;
      e0_2 engine = view.i0;
      if (engine != null) {
         // Selection is only cleared when the i0 engine exists. The footer is hidden regardless.
         engine.h();
         view.e();
      }

      this.hideKeyboard();
      this.footerContainer.setVisibility(4);
   }

   public final void hideKeyboard() {
      View parent = (ViewGroup)this.findViewById(2131296393);
      InputMethodManager imManager = (InputMethodManager)this.getSystemService("input_method");
      // Without an input method manager, the keyboard is left as it is.
      if (imManager != null) {
         imManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);
      }
   }

   public final void hideMenu() {
      View view = this.toolbar;
      // toolbarVisibility is only updated when a visible toolbar exists. With a null toolbar the
      // recorded state stays as it was.
      if (view != null && view.getVisibility() == 0) {
         this.toolbarVisibility = 4;
         view = this.toolbar;
         if (view != null) {
            view.setVisibility(4);
         }
      }

      if (this.isMenuVisible()) {
         this.menuContainer.setVisibility(4);
      }

      this.updateStatusBar();
      this.updateNavBars();
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets T be inferred as RuntimeException at the call site, so a checked
      // exception leaves without a throws clause. The return type lets callers write "throw
      // sneakyThrow(e)" so the compiler treats the call as ending the method.
      throw (T) thrown;
   }
}
