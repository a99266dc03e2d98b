/*
 * Resolves data binding objects for this module's seventeen layouts. A layout resource id is first
 * translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local code, and getDataBinder switches
 * on that code. The root view's tag must then equal the expected string exactly before the
 * matching binding class is constructed. TAG_LAYOUT_ID_LOOKUP works in the reverse direction, from
 * a root tag back to a layout id, for getLayoutId. Both maps are filled once in static
 * initialisers and are only read afterwards; ids or tags this module does not know yield null or
 * 0, and collectDependencies supplies further mappers.
 */
package com.galtenor.dualaid;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtenor.dualaid.databinding.ActivityAboutBindingImpl;
import com.galtenor.dualaid.databinding.ActivityCenterBindingImpl;
import com.galtenor.dualaid.databinding.ActivityFeedbackBindingImpl;
import com.galtenor.dualaid.databinding.ActivityMainBindingImpl;
import com.galtenor.dualaid.databinding.ActivityMirrorBindingImpl;
import com.galtenor.dualaid.databinding.ActivityPackagesBindingImpl;
import com.galtenor.dualaid.databinding.ActivityProducerBindingImpl;
import com.galtenor.dualaid.databinding.ActivityQuestionBindingImpl;
import com.galtenor.dualaid.databinding.DialogUpgradeDownloadingBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundAppPacakgeBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundEmptyPackageBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundGuideBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundLetterBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundManageItemBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundMirrorPackageBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundQustionItemBindingImpl;
import com.galtenor.dualaid.databinding.ViewBoundQustionTagBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclass of the data binding library's DataBinderMapper, whose overridden methods the binding
 * runtime calls to create bindings and to find the mappers of other modules.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes for each layout run from 1 to 17. 0 is not assigned, and SparseIntArray.get
   * returns 0 for a missing key, so a result of 0 means the id is not a layout of this module.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYCENTER = 2;

  private static final int LAYOUT_ACTIVITYFEEDBACK = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYMIRROR = 5;

  private static final int LAYOUT_ACTIVITYPACKAGES = 6;

  private static final int LAYOUT_ACTIVITYPRODUCER = 7;

  private static final int LAYOUT_ACTIVITYQUESTION = 8;

  private static final int LAYOUT_DIALOGUPGRADEDOWNLOADING = 9;

  private static final int LAYOUT_VIEWBOUNDAPPPACAKGE = 10;

  private static final int LAYOUT_VIEWBOUNDEMPTYPACKAGE = 11;

  private static final int LAYOUT_VIEWBOUNDGUIDE = 12;

  private static final int LAYOUT_VIEWBOUNDLETTER = 13;

  private static final int LAYOUT_VIEWBOUNDMANAGEITEM = 14;

  private static final int LAYOUT_VIEWBOUNDMIRRORPACKAGE = 15;

  private static final int LAYOUT_VIEWBOUNDQUSTIONITEM = 16;

  private static final int LAYOUT_VIEWBOUNDQUSTIONTAG = 17;

  /**
   * Translates R.layout values into the local codes above. Its initial capacity of 17 matches the
   * number of entries put into it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Adding a layout needs all of these: a new code constant, an entry here, an entry in
    // TAG_LAYOUT_ID_LOOKUP and a case in getDataBinder. Leaving out any one makes that layout
    // resolve to null or 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_center, LAYOUT_ACTIVITYCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mirror, LAYOUT_ACTIVITYMIRROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_packages, LAYOUT_ACTIVITYPACKAGES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_producer, LAYOUT_ACTIVITYPRODUCER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_question, LAYOUT_ACTIVITYQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_upgrade_downloading, LAYOUT_DIALOGUPGRADEDOWNLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_app_pacakge, LAYOUT_VIEWBOUNDAPPPACAKGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_empty_package, LAYOUT_VIEWBOUNDEMPTYPACKAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_guide, LAYOUT_VIEWBOUNDGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_letter, LAYOUT_VIEWBOUNDLETTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_manage_item, LAYOUT_VIEWBOUNDMANAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_mirror_package, LAYOUT_VIEWBOUNDMIRRORPACKAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_qustion_item, LAYOUT_VIEWBOUNDQUSTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bound_qustion_tag, LAYOUT_VIEWBOUNDQUSTIONTAG);
  }

  /**
   * Maps the generated root tag of each layout in this module to its R.layout value.
   */
  private static final HashMap<String, Integer> TAG_LAYOUT_ID_LOOKUP = new HashMap<String, Integer>(17);

  static {
    // Keys are the tag strings that the root views carry: the layout name with a "layout/" prefix
    // and a "_0" suffix. They must stay identical to the literals compared in getDataBinder.
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_about_0", R.layout.activity_about);
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_center_0", R.layout.activity_center);
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_feedback_0", R.layout.activity_feedback);
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_main_0", R.layout.activity_main);
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_mirror_0", R.layout.activity_mirror);
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_packages_0", R.layout.activity_packages);
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_producer_0", R.layout.activity_producer);
    TAG_LAYOUT_ID_LOOKUP.put("layout/activity_question_0", R.layout.activity_question);
    TAG_LAYOUT_ID_LOOKUP.put("layout/dialog_upgrade_downloading_0", R.layout.dialog_upgrade_downloading);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_app_pacakge_0", R.layout.view_bound_app_pacakge);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_empty_package_0", R.layout.view_bound_empty_package);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_guide_0", R.layout.view_bound_guide);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_letter_0", R.layout.view_bound_letter);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_manage_item_0", R.layout.view_bound_manage_item);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_mirror_package_0", R.layout.view_bound_mirror_package);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_qustion_item_0", R.layout.view_bound_qustion_item);
    TAG_LAYOUT_ID_LOOKUP.put("layout/view_bound_qustion_tag_0", R.layout.view_bound_qustion_tag);
  }

  /**
   * Builds the binding for a single root view. For example, R.layout.activity_main looks up to 4,
   * so case LAYOUT_ACTIVITYMAIN runs. Only a view tagged exactly "layout/activity_main_0" gets an
   * ActivityMainBindingImpl; any other non-null tag throws IllegalArgumentException, naming the
   * layout and the tag received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An id from another module is absent and reads as 0, which skips straight to the null return
    // at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked only for this module's layouts. A view without a tag fails here with
      // RuntimeException before any case is chosen.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case calls equals on a string literal, so a tag of any other type or text fails the
      // check and reaches that case's throw.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCENTER: {
          if ("layout/activity_center_0".equals(tag)) {
            return new ActivityCenterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new ActivityFeedbackBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMIRROR: {
          if ("layout/activity_mirror_0".equals(tag)) {
            return new ActivityMirrorBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_mirror is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPACKAGES: {
          if ("layout/activity_packages_0".equals(tag)) {
            return new ActivityPackagesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_packages is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRODUCER: {
          if ("layout/activity_producer_0".equals(tag)) {
            return new ActivityProducerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_producer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUESTION: {
          if ("layout/activity_question_0".equals(tag)) {
            return new ActivityQuestionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_question is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUPGRADEDOWNLOADING: {
          if ("layout/dialog_upgrade_downloading_0".equals(tag)) {
            return new DialogUpgradeDownloadingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_upgrade_downloading is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDAPPPACAKGE: {
          if ("layout/view_bound_app_pacakge_0".equals(tag)) {
            return new ViewBoundAppPacakgeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_app_pacakge is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDEMPTYPACKAGE: {
          if ("layout/view_bound_empty_package_0".equals(tag)) {
            return new ViewBoundEmptyPackageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_empty_package is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDGUIDE: {
          if ("layout/view_bound_guide_0".equals(tag)) {
            return new ViewBoundGuideBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDLETTER: {
          if ("layout/view_bound_letter_0".equals(tag)) {
            return new ViewBoundLetterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_letter is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDMANAGEITEM: {
          if ("layout/view_bound_manage_item_0".equals(tag)) {
            return new ViewBoundManageItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_manage_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDMIRRORPACKAGE: {
          if ("layout/view_bound_mirror_package_0".equals(tag)) {
            return new ViewBoundMirrorPackageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_mirror_package is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDQUSTIONITEM: {
          if ("layout/view_bound_qustion_item_0".equals(tag)) {
            return new ViewBoundQustionItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_qustion_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBOUNDQUSTIONTAG: {
          if ("layout/view_bound_qustion_tag_0".equals(tag)) {
            return new ViewBoundQustionTagBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bound_qustion_tag is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is missing from INTERNAL_LAYOUT_ID_LOOKUP, because every
    // case above either returns or throws.
    return null;
  }

  /**
   * Variant for a layout whose root yields several views. A null or empty array returns null at
   * once.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] supplies the tag; the tags of the other views are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch is empty, so once the tag check passes, every call ends in the null return
      // below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call, holding the base adapters library's mapper and two mappers
   * from other modules. These let lookups reach layouts outside this module.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.quadatix.vphone.middleware.DataBinderMapperImpl());
    result.add(new com.zero.common.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns the R.layout value for a generated root tag, or 0 when the tag is not from this module.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is answered before the map lookup and gets the same 0 as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for an unknown key. The ternary unboxes only a non-null value, so
    // an unknown tag returns 0 and never throws.
    Integer tmpVal = TAG_LAYOUT_ID_LOOKUP.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null so that the name is resolved by another mapper.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
