package app.card.info;

import app.base.presenter.BaseView;

import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.http.res.ActivationInfo;

/**
 * Groups the publish callback and the getters the vehicle info screen exposes for plate, class,
 * axle, seat, ETC card and OBU data.
 */
public interface VehicleInfoContract {
    interface PublishCallback{
        void publishApply();
    }
    interface VehicleInfoView extends BaseView {
        int getPlateColor();

        int getVehicleClass();

        /**
         * 获取ETC卡号
         */
        String getEtcCardNo();


        int getAxleWeight();

        int getAxleHeight();

        int getSeatCount();

        CardPubBaseInfo getCardInfo();

        /**
         * Activation data for the OBU; updateActivationInfo hands the view a new record.
         */
        ActivationInfo getObuInfo();

        int getVehicleWidth();

        void updateActivationInfo(ActivationInfo activationInfo);

        boolean isObuActivated();

        int getAxleCount();

        String getVehicleModel();

        String getObuSerial();

        int getObuStatus();

        int getSignalLevel();

    }
}
