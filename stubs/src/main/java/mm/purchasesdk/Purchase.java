package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the China Mobile MM purchase SDK; no operator billing is here. init and order answer
 * on the main looper; an order answers billingCode, unpaid (1201, cancelled) unless a test set a
 * paid code.
 */
public class Purchase {

	public static final int INIT_OK = 100;
	public static final int UNPAID = 1201;

	/** Only a test sets this, for the next order. */
	public static int nextBillingCode = UNPAID;
	private static Purchase instance = null;

	public String appId, appKey, lastPayCode, lastOrderId;
	public int skin;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int skin) {
		this.appId = appId;
		this.appKey = appKey;
		this.skin = skin;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String payCode, int count, String orderId, boolean needInput,
			final OnPurchaseListener listener) {
		lastPayCode = payCode;
		lastOrderId = orderId;
		final int code = nextBillingCode;
		nextBillingCode = UNPAID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, new HashMap<String, String>());
			}
		});
	}
}
