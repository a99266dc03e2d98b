/*
 * Maps Android layout resource ids and root-view tags to the data binding classes that wrap those
 * layouts. A layout resource id is first turned into a small local id through
 * INTERNAL_LAYOUT_ID_LOOKUP, and getDataBinder then builds the binding class for that id once the
 * root view's tag equals the expected "layout/<name>_0" string. InnerLayoutIdLookup holds the
 * reverse mapping from tag to resource id for getLayoutId, and InnerBrLookup turns binding
 * variable ids into their names. All tables are filled once in static initializers, so the
 * matching entries across them have to be kept in step by hand.
 */
package com.quadatix.mirror;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.app.resource.binding.MainActivityBindingImpl;
import com.android.app.resource.binding.MirrorItemBinding;
import com.android.app.resource.binding.AppListBinding;
import com.android.app.resource.binding.ProducerBinding;
import com.android.app.resource.binding.QuestionBinding;
import com.android.app.resource.binding.DownloadDialogBinding;
import com.android.app.resource.binding.ItemAppBindingImpl;
import com.android.app.resource.binding.ContainerBindingImpl;
import com.android.app.resource.binding.ItemLetterBindingImpl;

import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 (ids of layouts with no binding class here are left unused); a new
   * layout needs a new constant here, an entry in INTERNAL_LAYOUT_ID_LOOKUP, a switch case and an
   * InnerLayoutIdLookup entry, or lookups for it silently return null or 0.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYMIRROR = 5;

  private static final int LAYOUT_ACTIVITYPACKAGES = 6;

  private static final int LAYOUT_ACTIVITYPRODUCER = 7;

  private static final int LAYOUT_ACTIVITYQUESTION = 8;

  private static final int LAYOUT_DIALOGUPGRADEDOWNLOADING = 9;

  private static final int LAYOUT_VIEWBOUNDAPPPACKAGE = 10;

  private static final int LAYOUT_VIEWBOUNDEMPTYPACKAGE = 11;

  private static final int LAYOUT_VIEWBOUNDLETTER = 13;

  /**
   * Capacity 17 is only an initial size.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Keys are R.layout resource ids and values are the local ids used by the switch in
    // getDataTinder; putting the same resource id twice keeps only the last value.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mirror, LAYOUT_ACTIVITYMIRROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_packages, LAYOUT_ACTIVITYPACKAGES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_producer, LAYOUT_ACTIVITYPRODUCER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_question, LAYOUT_ACTIVITYQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_upgrade_downloading, LAYOUT_DIALOGUPGRADEDOWNLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_app_pacakge, LAYOUT_VIEWBOUNDAPPPACKAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_empty_package, LAYOUT_VIEWBOUNDEMPTYPACKAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_letter, LAYOUT_VIEWBOUNDLETTER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key it does not hold, so any layout not registered above
    // yields 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag identifies which layout it was inflated from, so a view without a tag
      // cannot be matched and is rejected with an exception instead of a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: R.layout.view_bound_letter maps to 13, which selects LAYOUT_VIEWBOUNDLETTER; a
      // tag of "layout/view_bound_letter_0" then yields an ItemLetterBindingImpl. Any other tag
      // throws IllegalArgumentException, which catches a view that came from a different layout
      // than the id claims.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if("layout/activity_main_0".equals(tag)) {
            return new MainActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMIRROR: {
          if("layout/activity_mirror_0".equals(tag)) {
            return new MirrorItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mirror is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPACKAGES: {
          if("layout/activity_packages_0".equals(tag)) {
            return new AppListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_packages is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRODUCER: {
          if("layout/activity_producer_0".equals(tag)) {
            return new ProducerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_producer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUESTION: {
          if("layout/activity_question_0".equals(tag)) {
            return new QuestionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_question is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUPGRADEDOWNLOADING: {
          if("layout/dialog_upgrade_downloading_0".equals(tag)) {
            return new DownloadDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_upgrade_downloading is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDAPPPACKAGE: {
          if("layout/view_bound_app_pacakge_0".equals(tag)) {
            return new ItemAppBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_app_pacakge is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDEMPTYPACKAGE: {
          if("layout/view_bound_empty_package_0".equals(tag)) {
            return new ContainerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_empty_package is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDLETTER: {
          if("layout/view_bound_letter_0".equals(tag)) {
            return new ItemLetterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_letter is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so the tag lookup below cannot
    // index past the end.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed here, so for every registered layout this overload returns null once
      // views[0] has a tag; only the single-view overload builds bindings.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // Exact string match: "layout/activity_main_0" gives R.layout.activity_main, while an unknown
    // tag gets null from the HashMap and is reported as 0, the same value as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id it does not hold, so 0 gives "_all", 6 gives
    // "viewModel", and 7 or any negative id gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The library modules whose mappers the app listed (baseAdapters, vphone.middleware,
    // zero.common) bind no layout of this app, so there is none to add.
    return new ArrayList<DataBinderMapper>();
  }

  /**
   * Binding variable ids 0 to 6 are assigned to the names in sorted order, with "_all" at 0.
   */
  public static class InnerBrLookup {
    /**
     * Holds one entry per binding variable name; 7 is only the initial capacity.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
      sKeys.put(2, "empty");
      sKeys.put(3, "holder");
      sKeys.put(4, "prepared");
      sKeys.put(5, "progress");
      sKeys.put(6, "viewModel");
    }

    private InnerBrLookup() {}
  }

  /**
   * The reverse of INTERNAL_LAYOUT_ID_LOOKUP composed with the tag checks in getDataBinder: each
   * tag string accepted there maps back to its layout resource id here.
   */
  public static class InnerLayoutIdLookup {
    /**
     * Keyed by the full tag string, including the "layout/" prefix and "_0" suffix that
     * getDataBinder compares against.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_mirror_0", R.layout.activity_mirror);
      sKeys.put("layout/activity_packages_0", R.layout.activity_packages);
      sKeys.put("layout/activity_producer_0", R.layout.activity_producer);
      sKeys.put("layout/activity_question_0", R.layout.activity_question);
      sKeys.put("layout/dialog_upgrade_downloading_0", R.layout.dialog_upgrade_downloading);
      sKeys.put("layout/view_bound_app_pacakge_0", R.layout.view_bound_app_pacakge);
      sKeys.put("layout/view_bound_empty_package_0", R.layout.view_bound_empty_package);
      sKeys.put("layout/view_bound_letter_0", R.layout.view_bound_letter);
    }

    /**
     * The private constructor keeps the class a holder of static data only, like InnerBrLookup.
     */
    private InnerLayoutIdLookup() {}
  }
}
