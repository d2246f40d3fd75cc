package app.card.info;

import app.base.presenter.BaseView;

import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.http.res.ActivationInfo;

/**
 * Groups the publish callback and the getters the vehicle info screen exposes for the vehicle's
 * VIN, engine number, dimensions, masses, axles and passengers, and for the order, card and OBU
 * data.
 */
public interface VehicleInfoContract {
    interface PublishCallback{
        void publishApply();
    }
    interface VehicleInfoView extends BaseView {
        int getApprovedPassengers();

        int getVehicleLength();

        String getEngineNo();


        int getPermittedTowWeight();

        int getCurbWeight();

        int getTotalMass();

        CardPubBaseInfo getCardInfo();

        /**
         * Activation data for the OBU; updateActivationInfo hands the view a new record.
         */
        ActivationInfo getObuInfo();

        int getVehicleWidth();

        void updateActivationInfo(ActivationInfo activationInfo);

        boolean isObuExchange();

        int getAxleCount();

        String getVin();

        String getOrderId();

        int getVehicleHeight();

        int getPermittedWeight();

    }
}
