/*
 * Groups a view contract, whose getters supply card, exchange and order data to a presenter, with
 * a parameterless callback for signalling a result.
 */
package app.obu.card.issue;

import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.http.res.Res1062;

import app.base.presenter.BaseView;

public interface ObuIssueContract {
    interface ObuIssueView extends BaseView {
        String getOldCardNo();

        String getExchangeDes();

        String getTradeNo();

        CardPubBaseInfo getCardPubInfo();

        Res1062 getPubResult();

        String getOrderId();
    }

    interface Callback {
        void onResult();
    }
}
