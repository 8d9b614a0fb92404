/*
 * Receives purchase callbacks from the mm purchase SDK on behalf of WeakChinaMobile.
 * Initialisation marks that class as ready. Each billing result becomes an order status query, a
 * single-purchase success call or a cancellation record, using the order id and pay type stored in
 * WeakChinaMobile.
 */
package com.alritra.gamecenter.android.third;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.ActionRecord;
import com.alritra.gamesdk.util.QueryOrder;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

class IAPListener implements OnPurchaseListener{
    private final String TAG = "IAPListener";
    public IAPListener(){}
    /**
     * 初始化回调函数
     */
    public void onInitFinish(int code) {
        SDKLog.d(TAG, "Init finish, status code="+code);
        // Marks init as done for any status code, not only for success.
        WeakChinaMobile.isinit = true;
    }

    /**
     * 购买结束回调函数
     */
    @SuppressWarnings("unchecked")
    public void onBillingFinish(int code, HashMap result) {
        SDKLog.d(TAG, "billing finish, status code="+code);
        // Binding runs before the result code is examined, for every outcome.
        AlriTra.oneKeyMobileBind();
        // Codes 102, 104 and 1001 count as success; isNewPay takes priority over isDanjiPay when
        // both are set.
        if(code == 102 || code == 104 || code == 1001) {
            if (AlriTra.isNewPay) {
                SDKLog.d("china mobile","start query " + code);
                QueryOrder queryorder = new QueryOrder();
                queryorder.queryOrderStatus(WeakChinaMobile.getOrderID(),WeakChinaMobile._paytype);
            } else if (AlriTra.isDanjiPay && AlriTra.getDanjiPurchaseListener() != null) {
                AlriTra.getDanjiPurchaseListener().onSuccess(AlriTra.danjiProId);
            }

        } else if (code == 1201) {
            // Codes 1201, 1213 and 1214 are recorded as cancel types 1, 2 and 3, and any other
            // code as type 0, with the code as the reason text.
            ActionRecord.CanelOrder(WeakChinaMobile.getOrderID(), WeakChinaMobile._paytype ,String.valueOf(code), 1);
        } else if (code == 1213) {
            ActionRecord.CanelOrder(WeakChinaMobile.getOrderID(), WeakChinaMobile._paytype ,String.valueOf(code), 2);
        } else if (code == 1214) {
            ActionRecord.CanelOrder(WeakChinaMobile.getOrderID(), WeakChinaMobile._paytype ,String.valueOf(code), 3);
        }else{
            ActionRecord.CanelOrder(WeakChinaMobile.getOrderID(), WeakChinaMobile._paytype ,String.valueOf(code), 0);
        }
    }


    /**
     * 退订结束回调函数
     */
    @SuppressWarnings("unchecked")
    public void onUnsubscribeFinish(int code) {
    }

    /**
     * 查询结束回调函数
     */@Override
    public void onQueryFinish(int code, HashMap result) {

    }
    @Override
    public void onAfterApply() {
    }
    @Override
    public void onAfterDownload() {
    }
    @Override
    public void onBeforeApply() {
    }
    @Override
    public void onBeforeDownload() {
    }
}
