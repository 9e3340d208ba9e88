/*
 * Runs the detail screen's pop-up menu, which sits on the back stack. It offers a favorite toggle,
 * a direct share, and a report entry that is hidden for the user's own news. The arguments give
 * the news id, the title, the image address and the starting favorite state. Each choice ends by
 * popping the menu, but favorite closes it only after a successful reply, and it writes the new
 * state back to DetailActivity so the next menu starts from that state.
 */
package com.ixlarex.sowearn.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.comment.ReportActivity;
import com.ixlarex.sowearn.api.FavoriteRequest;
import com.ixlarex.sowearn.api.Param.NewsParam;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/*************************************************************
 * 新闻详情的“更多”菜单: 收藏/取消收藏, 分享标题和图片, 举报(别人的新闻)
 * 参数: NewsId, NewsTitle, IsFavorite("true"/"false"), url(第一张图片的完整地址)
 *************************************************************/
public class DetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Share controller used by share(); its content is set just before each share.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private boolean isFavorite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // Only the exact string "true" counts. An absent argument or any other text means not a
        // favorite.
        isFavorite = "true".equals(getArguments().getString("IsFavorite"));
        ((TextView) view.findViewById(R.id.tv_favorite)).setText(isFavorite ? "取消收藏" : getString(R.string.favorite));
        // 自己的新闻不举报
        view.findViewById(R.id.tv_report).setVisibility(DetailActivity.ownNews ? View.GONE : View.VISIBLE);
        int[] ids = {R.id.detail_shade, R.id.tv_favorite, R.id.tv_share, R.id.tv_report, R.id.tv_cancel};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_favorite:
                favorite();
                break;
            case R.id.tv_share:
                share();
                close();
                break;
            case R.id.tv_report:
                startActivity(new Intent(getActivity(), ReportActivity.class));
                close();
                break;
            default:
                // 阴影或“取消”
                close();
                break;
        }
    }

    /**
     * 关闭菜单(它在返回栈上)
     */
    private void close() {
        // A reply may land after the menu has already left the screen, and then there is nothing
        // to pop.
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    /*********收藏/取消收藏, 成功后关闭菜单; DetailActivity.IsFavorite 记下新状态供下次打开菜单*********/
    private void favorite() {
        // Taken up front as the application context, so the Toasts in the reply still have a
        // context if the menu has been removed by then.
        final Context context = getActivity().getApplicationContext();
        final DetailActivity activity = (DetailActivity) getActivity();
        NewsParam param = new NewsParam();
        param.setLoginId(BaseApplication.user.userId);
        // NewsId arrives as a string and must parse as a long, or this throws before any request
        // is sent.
        param.setNewsId(Long.parseLong(getArguments().getString("NewsId")));
        FavoriteRequest request = new FavoriteRequest(param, new ResponseListener() {
            @Override
            public void onResponse(ResultMessage message) {
                // State 0 is a server error and state 2 a network error; in both cases the menu
                // stays open so the user can try again. Any other state is taken as success and
                // flips the flag.
                if (message.getState() == 0) {
                    Toast.makeText(context, "服务器出错...", Toast.LENGTH_LONG).show();
                } else if (message.getState() == 2) {
                    Toast.makeText(context, "请检查网络...", Toast.LENGTH_LONG).show();
                } else {
                    isFavorite = !isFavorite;
                    activity.IsFavorite = isFavorite + "";
                    Toast.makeText(context, isFavorite ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
                    close();
                }
            }
        });
        VolleyUtil.getInstance(context).add2RQ(request.send(), getActivity());
    }

    /*********分享新闻的标题和第一张图片*********/
    private void share() {
        final Context context = getActivity().getApplicationContext();
        // Shares the title as text and the first image's address as the picture. onClick closes
        // the menu right after directShare is called, and the result Toast uses the application
        // context rather than the fragment.
        mController.setShareContent(getArguments().getString("NewsTitle"), getArguments().getString("url"));
        mController.directShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 只有200算成功
                Toast.makeText(context, eCode == 200 ? "分享成功" : "分享失败 [" + eCode + "]", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
