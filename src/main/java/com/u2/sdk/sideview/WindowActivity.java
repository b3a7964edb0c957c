/*
 * Builds the activity panel shown inside the floating home page window. It is a single list that
 * switches between game news items and platform items through a two-button radio group.
 * getInstance inflates the layout and wires the back and close buttons. init attaches a shared
 * ListAdapter whose isPlatform flag decides which list supplies the rows. Tapping a game item
 * pushes a WindowWeb page onto WindowHomePage, while tapping a platform item opens its source URL
 * in an external viewer with the user's session values appended as query parameters.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.MainfragmentResult;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.SizeUtils;
import com.u2.sdk.view.U2XImage;

import java.util.ArrayList;
import java.util.List;

public class WindowActivity implements View.OnClickListener {
  /**
   * Static root view shared with getInstance; the constructor assigns it before calling init,
   * which looks up every child through it.
   */
  private static LinearLayout containerView;
  private final LayoutInflater inflater;
  private static WindowActivity windowActivity;
  private final ImageView back;
  private final TextView close;
  private final Context mContext;
  private ListAdapter adapter;
  private RadioGroup radG;
  private RadioButton rad1;
  private RadioButton rad2;

  /**
   * Back pops the current page from WindowHomePage, and close hides the window views and shows the
   * floating control instead. Both checks run independently, so a view matching neither id does
   * nothing.
   */
  @Override
  public void onClick(View view) {
    if (back.getId() == view.getId()) {
      WindowHomePage.remove();
    }
    if (close.getId() == view.getId()) {
      WindowHomePage.GoneViewshowFloat();
    }
  }

  private ListView activity_list;
  /**
   * These defaults are replaced in the constructor, and null arguments become empty lists, so
   * neither list is null after construction.
   */
  private List<MainfragmentResult.CBean.NewsBean> datas = new ArrayList<>();
  private List<MainfragmentResult.CBean.NewsBeanX> platformDatas = new ArrayList<>();

  /**
   * Replacing null lists with empty ones keeps getCount and getView from failing when either list
   * is absent.
   */
  WindowActivity(Context context, List<MainfragmentResult.CBean.NewsBean> game,
      List<MainfragmentResult.CBean.NewsBeanX> platform) {
    mContext = context;
    if (game == null) {
      game = new ArrayList<>();
    }
    datas = game;
    if (platform == null) {
      platform = new ArrayList<>();
    }
    platformDatas = platform;

    inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    containerView =
        (LinearLayout) inflater.inflate(
            MResource.getIdByName(context, "layout", "window_activity"), null);
    close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
    close.setOnClickListener(this);
    back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
    back.setOnClickListener(this);
    init();
  }

  /**
   * Builds a fresh panel on every call: whether or not a view already exists, the old static
   * references are dropped and a new layout is inflated. Callers therefore get a new root each
   * time and should not keep the previous one.
   */
  public static LinearLayout getInstance(
      Context context,
      List<MainfragmentResult.CBean.NewsBean> game,
      List<MainfragmentResult.CBean.NewsBeanX> platform) {
    if (containerView == null) {
      windowActivity = new WindowActivity(context, game, platform);
    } else {
      windowActivity = null;
      containerView = null;
      windowActivity = new WindowActivity(context, game, platform);
    }
    return containerView;
  }

  /**
   * Order matters here: the adapter is created before radG.check at the end, because checking rad1
   * fires the change listener, which calls adapter.setPlatform.
   */
  private void init() {
    activity_list =
        containerView.findViewById(
            MResource.getIdByName(mContext, "id", "activity_list"));
    adapter = new ListAdapter();
    activity_list.setAdapter(adapter);
    activity_list.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(
              AdapterView<?> parent, View view, int position, long id) {
            // The checked tab, not the adapter flag, picks the source list. The change listener
            // keeps the two in step, so position indexes the list currently shown.
            if (radG.getCheckedRadioButtonId() == rad1.getId()) {
              MainfragmentResult.CBean.NewsBean task = datas.get(position);
              if (task != null) {
                WindowHomePage.addView(
                    WindowWeb.getInstance(
                        mContext, task.getPost_title(), task.getOpenurl()));
              }
            } else {
              MainfragmentResult.CBean.NewsBean task = platformDatas.get(position);
              if (task != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work when mContext is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String content_url = task.getPost_source();
                // The suffix is built from the username, token and agent id held in static fields
                // at the moment of the click.
                String ps =
                    "px="
                        + U2CloudTool.username
                        + "&py="
                        + U2CloudTool.token
                        + "&pz="
                        + U2SDKService.agentId;
                // The suffix is joined according to what the URL already holds: "page?a=1" becomes
                // "page?a=1&px=...", "page?a=1&" gets the suffix directly, and "page" becomes
                // "page?px=...".
                if (content_url.contains("?")) {
                  if (content_url.endsWith("&")) {
                    content_url += ps;
                  } else {
                    content_url += "&" + ps;
                  }
                } else {
                  content_url += "?" + ps;
                }

                Uri content_url_uri = Uri.parse(content_url);
                intent.setData(content_url_uri);
                mContext.startActivity(intent);
              }
            }
          }
        });
    radG =
        containerView.findViewById(MResource.getIdByName(mContext, "id", "radG"));
    radG.setClipToOutline(true);
    rad1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "rad1"));
    rad2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "rad2"));

    // gds is the selected-tab fill and gdn the unselected one; the two buttons share them and swap
    // them on each change.
    final GradientDrawable gds = new GradientDrawable();
    gds.setCornerRadius(SizeUtils.dp2px(mContext, 38));
    gds.setColor(Color.parseColor("#2697FC"));

    final GradientDrawable gdn = new GradientDrawable();
    gdn.setCornerRadius(SizeUtils.dp2px(mContext, 38));
    gdn.setColor(Color.parseColor("#F6F6F6"));

    radG.setOnCheckedChangeListener(
        new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == rad1.getId()) {
              rad1.setBackground(gds);
              rad1.setTextColor(Color.parseColor("#ffffff"));

              rad2.setBackground(gdn);
              rad2.setTextColor(Color.parseColor("#666666"));
              adapter.setPlatform(false);
            }
            if (checkedId == rad2.getId()) {
              rad2.setBackground(gds);
              rad1.setBackground(gdn);
              rad2.setTextColor(Color.parseColor("#ffffff"));
              rad1.setTextColor(Color.parseColor("#666666"));
              adapter.setPlatform(true);
            }
          }
        });
    // Starts on the game tab. This fires the listener once, which styles both buttons and puts the
    // adapter in game mode.
    radG.check(rad1.getId());
  }

  /**
   * Reads datas or platformDatas from the enclosing instance according to isPlatform; setPlatform
   * refreshes the list so the count and the rows switch together.
   */
  class ListAdapter extends BaseAdapter {
    private boolean isPlatform = false;

    public void setPlatform(boolean platform) {
      isPlatform = platform;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return !isPlatform ? datas.size() : platformDatas.size();
    }

    @Override
    public Object getItem(int position) {
      return !isPlatform ? datas.get(position) : platformDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids are only stable while the same list is shown.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Platform rows are built in code on every call, with convertView ignored: a full-width
      // frame holding a rounded thumbnail loaded from the item's URL.
      if (isPlatform) {
        // o is one dp in pixels, which gives margins of 20dp left and right and 10dp top and
        // bottom, and a 12dp corner radius.
        int o = SizeUtils.dp2px(mContext, 1);
        FrameLayout f = new FrameLayout(mContext);
        U2XImage iv = new U2XImage(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        f.setLayoutParams(lp1);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setAdjustViewBounds(true);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(o * 20, o * 10, o * 20, o * 10);
        iv.setCornerRadius(o * 12);
        MainfragmentResult.CBean.NewsBeanX t = platformDatas.get(position);
        iv.setImageFromUrl(t.getSmeta().getThumb());
        f.addView(iv, lp2);
        return f;
      } else {
        // Game rows inflate u2_item_activity anew on every call and fill in the title and date.
        MainfragmentResult.CBean.NewsBean t = datas.get(position);
        View ll =
            View.inflate(
                mContext,
                MResource.getIdByName(mContext, "layout", "u2_item_activity"),
                null);
        TextView title = ll.findViewById(MResource.getIdByName(mContext, "id", "title"));
        title.setText(t.getPost_title());
        TextView time = ll.findViewById(MResource.getIdByName(mContext, "id", "time"));
        time.setText(t.getPost_date());
        return ll;
      }
    }
  }
}
