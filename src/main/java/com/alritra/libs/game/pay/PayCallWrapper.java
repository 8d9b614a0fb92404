/*
 * Turns payment SDK callbacks into JSON commands for the native side. Each public method starts
 * one SDK request and gives it a listener, and each listener outcome builds a MapTool command and
 * sends it through NativeOut.onCallNativeFunction or NativeOut.returnFailedInfor. Outcomes that
 * carry a response body go through parseNewMessage, which sends status fields plus string order
 * fields, or parseOldMessage, which sends typed order fields. Bare outcomes such as cancel send
 * only a command. The only shared state is the lazily created instance. When a JSONException is
 * caught, the stack trace is printed and, in most handlers, nothing reaches the native side.
 */
package com.alritra.libs.game.pay;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.util.Http;
import com.alritra.libs.log.Log;
import com.alritra.nativeIO.MapTool;
import com.alritra.nativeIO.NativeOut;
import com.alritra.nativeIO.NativeOut.nativeOutProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards AlriTra SDK purchase and diamond callbacks to the native side as JSON commands through
 * NativeOut. Each SDK outcome maps to a nativeOutProtocol command.
 */
public class PayCallWrapper {

	/**
	 * Holds the single object that getInstance creates on its first call.
	 */
	private static PayCallWrapper instance = null;
	private static final String TAG = "PayCallWrapper";
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PayCallWrapper getInstance() {
		if(instance == null)
			instance = new PayCallWrapper();
		return instance;
	}

	/**
	 * Starts an SDK purchase. In onComplete, code 0 sends buy_success_ret with no payload, -2
	 * forwards the message as a failure through returnFailedInfor, and -1 sends buy_back_ret. Any
	 * other code sends nothing.
	 */
	public void pay(String buttonId, String orderName, String extralInfo) {
		AlriTra.pay(buttonId, orderName, extralInfo,
				new AlriTra.PurchaseListener() {

					@Override
					public void onSuccess(String message) {
						// The raw SDK message is parsed by parseNewMessage, so the native side
						// gets status and order fields under buy_success_ret.
						parseNewMessage(message, nativeOutProtocol.buy_success_ret);
					}

					@Override
					public void onFail(String message) {
						parseNewMessage(message, nativeOutProtocol.buy_failed_ret);
					}

					@Override
					public void onComplete(int code, String message) {
						// For example, code -1 skips the 0 and -2 checks and sends only the
						// buy_back_ret command; the message text is logged but not forwarded.
						try {
							if(code == 0) {
								Log.d(TAG, "pay success and message is " + message);
								MapTool mapobj = new MapTool();
								mapobj.setCmd(nativeOutProtocol.buy_success_ret);
								NativeOut.onCallNativeFunction(mapobj.getJsonstr());
							}
							else if(code == -2) {
								Log.d(TAG, "pay failed and message is " + message);
								NativeOut.returnFailedInfor(message, nativeOutProtocol.buy_failed_ret);
							}
							else if(code == -1) {
								Log.d(TAG, "pay cancel and message is " + message);
								MapTool mapobj = new MapTool();
								mapobj.setCmd(nativeOutProtocol.buy_back_ret);
								NativeOut.onCallNativeFunction(mapobj.getJsonstr());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel(String message) {
						// The MapTool is created outside the try, and the send comes after the
						// catch, so onCallNativeFunction is still called if setCmd throws.
						MapTool mapobj = new MapTool();
						try {
							mapobj.setCmd(nativeOutProtocol.buy_back_ret);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NativeOut.onCallNativeFunction(mapobj.getJsonstr());
					}

					@Override
					public void onPayInitiated(String message) {
						// onPayInitiated maps to pay_processing_ret and onPayInProcess maps to
						// pay_process_timeout. Every PurchaseListener in this class uses these
						// same two mappings.
						parseNewMessage(message, nativeOutProtocol.pay_processing_ret);
					}

					@Override
					public void onPayInProcess(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_process_timeout);
					}
					
				});
	}
	
	/**
	 * Asks the SDK for the diamond list. On failure the result text goes to returnFailedInfor
	 * under the list-failed command. On success the diamonds array is extracted and forwarded.
	 */
	public void requestDiamondList() {
		AlriTra.requestDiamondList(new AlriTra.DiamondCallback() {

			@Override
			public void onFailure(int resultCode, String result) {
				Log.d(TAG, "requestDiamondList onFailure and message is " + result);
				NativeOut.returnFailedInfor(result, nativeOutProtocol.request_diamond_list_failed_ret);
			}

			@Override
			public void onSuccess(int code, String result) {
				Log.d(TAG, "requestDiamondList onSuccess and message is " + result);
				try {
					JSONObject json = null;
					JSONArray dataArray = null;
					// If the response has no result object, getJSONObject throws. The broad catch
					// then swallows the error and no success command is sent.
					JSONObject statusResultjson =  Http.parseJson(result);
					json = statusResultjson.getJSONObject("result");
					// If result has no diamonds key, dataArray stays null. The null is set under
					// diamonds and the success command is still sent.
					if (json.has("diamonds")) {
						dataArray = json.getJSONArray("diamonds");
					}
					MapTool mapobj = new MapTool();
					mapobj.setCmd(nativeOutProtocol.request_diamond_list_success_ret);
					mapobj.set("diamonds", dataArray);
					NativeOut.onCallNativeFunction(mapobj.getJsonstr());
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Arguments, including shouldNotifyCallerDefault, are passed to AlriTra.payDiamond unchanged.
	 * The callback mapping matches pay but uses the pay_diamond_* commands.
	 */
	public void payDiamond(String diamonId, String diamondCount, String diamondName, String diamondPrice, String appInfo, boolean shouldNotifyCallerDefault) {
		AlriTra.payDiamond(diamonId, diamondCount, diamondName, diamondPrice, appInfo, shouldNotifyCallerDefault,
				new AlriTra.PurchaseListener() {

					// Logs first, then forwards the full response under pay_diamond_success_ret
					// through parseNewMessage.
					public void onSuccess(String message) {
						Log.d(TAG, "payDiamond success and message is " + message);
						parseNewMessage(message, nativeOutProtocol.pay_diamond_success_ret);
					}

					public void onFail(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_diamond_failed_ret);
					}
					
					// Follows the same code branches as pay's onComplete: 0 means success with no
					// payload, -2 means failure, -1 means back. Any other code sends nothing.
					public void onComplete(int code, String message) {
						try {
							if(code == 0) {
								Log.d(TAG, "payDiamond success and message is " + message);
								MapTool mapobj = new MapTool();
								mapobj.setCmd(nativeOutProtocol.pay_diamond_success_ret);
								NativeOut.onCallNativeFunction(mapobj.getJsonstr());
							}
							else if(code == -2) {
								Log.d(TAG, "payDiamond failed and message is " + message);
								NativeOut.returnFailedInfor(message, nativeOutProtocol.pay_diamond_failed_ret);
							}
							else if(code == -1) {
								Log.d(TAG, "payDiamond cancel and message is " + message);
								MapTool mapobj = new MapTool();
								mapobj.setCmd(nativeOutProtocol.pay_diamond_back_ret);
								NativeOut.onCallNativeFunction(mapobj.getJsonstr());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel(String message) {
						MapTool mapobj = new MapTool();
						try {
							mapobj.setCmd(nativeOutProtocol.pay_diamond_back_ret);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NativeOut.onCallNativeFunction(mapobj.getJsonstr());
					}

					@Override
					public void onPayInitiated(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_processing_ret);
					}

					@Override
					public void onPayInProcess(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_process_timeout);
					}

				});
	}
	
	/**
	 * Unlike pay, onComplete here treats code 0 as a full result and parses it with
	 * parseOldMessage. Every nonzero code is sent as a consume failure.
	 */
	public void consumeDiamond(String prodId, String prodName, String prodCount, String prodPrice, String clientId) {
		AlriTra.consumeDiamond(prodId, prodName, prodCount, prodPrice, clientId,
				new AlriTra.PurchaseListener() {

					public void onSuccess(String message) {
						parseNewMessage(message, nativeOutProtocol.consume_diamond_success_ret);
					}

					public void onFail(String message) {
						parseNewMessage(message, nativeOutProtocol.consume_diamond_failed_ret);
					}
					
					public void onComplete(int code, String message) {
						// The catch is for Exception, not only JSONException. Any runtime error
						// from returnFailedInfor is therefore also printed and dropped here.
						try {
							if(code == 0) {
								Log.d(TAG, "consumeDiamond success and message is " + message);
								parseOldMessage(message, nativeOutProtocol.consume_diamond_success_ret);
							}
							else {
								Log.d(TAG, "payDiamond failed and message is " + message);
								NativeOut.returnFailedInfor(message, nativeOutProtocol.consume_diamond_failed_ret);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel(String message) {
						MapTool mapobj = new MapTool();
						try {
							// Cancel sends buy_back_ret, the same command that pay uses for
							// cancel, rather than a consume-specific command.
							mapobj.setCmd(nativeOutProtocol.buy_back_ret);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NativeOut.onCallNativeFunction(mapobj.getJsonstr());
					}

					@Override
					public void onPayInitiated(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_processing_ret);
					}

					@Override
					public void onPayInProcess(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_process_timeout);
					}

				});
	}
	
	/**
	 * Uses a different listener type whose callbacks receive only a product id. Each of the three
	 * outcomes sends its own command with a single prodId field.
	 */
	public void buyDanJiProds(String prodId, String prodName, String prodPrice) {
		AlriTra.buyDanJiProds(prodId, prodName, prodPrice,
				new AlriTra.DanjiPurchaseListener() {
					
					@Override
					public void onSuccess(String prodId) {
						// setCmd, set and the send all run inside the try, so if any of them
						// throws, the native call is skipped.
						MapTool mapobj = new MapTool();
						try{
							mapobj.setCmd( nativeOutProtocol.buy_danji_product_success_ret);
							mapobj.set("prodId", prodId);
							NativeOut.onCallNativeFunction(mapobj.getJsonstr());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(String prodId) {
						MapTool mapobj = new MapTool();
						try {
							mapobj.setCmd(nativeOutProtocol.buy_danji_product_failed_ret);
							mapobj.set("prodId", prodId);
							NativeOut.onCallNativeFunction(mapobj.getJsonstr());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel(String prodId) {
						Log.d(TAG, "buy danji prod java onCancel and message is " + prodId );
						MapTool mapobj = new MapTool();
						try{
							mapobj.setCmd(nativeOutProtocol.buy_danji_product_cancel_ret);
							mapobj.set("prodId", prodId);
							NativeOut.onCallNativeFunction(mapobj.getJsonstr());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Has the same shape as consumeDiamond. Code 0 is parsed by parseOldMessage under the coin
	 * success command, and any other code becomes a failure through returnFailedInfor.
	 */
	public void buyCoinDirect(String prodId, String prodName, String prodCount, String prodPrice, String clientId) {
		AlriTra.buyCoinDirect(prodId, prodName, prodCount, prodPrice, clientId,
				new AlriTra.PurchaseListener() {

					@Override
					public void onSuccess(String message) {
						parseNewMessage(message, nativeOutProtocol.buy_coin_direct_success_ret);
					}

					@Override
					public void onFail(String message) {
						parseNewMessage(message, nativeOutProtocol.buy_coin_direct_failed_ret);
					}

					@Override
					public void onComplete(int code, String message) {
						try {
							if (code == 0) {
								Log.d(TAG, "buyCoinDirect success and message is " + message);
								parseOldMessage(message, nativeOutProtocol.buy_coin_direct_success_ret);
							} else {
								Log.d(TAG, "payDiamond failed and message is " + message);
								NativeOut.returnFailedInfor(message, nativeOutProtocol.buy_coin_direct_failed_ret);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel(String message) {
						// As in consumeDiamond, cancel sends buy_back_ret with no payload, and the
						// send happens even if setCmd throws.
						MapTool mapobj = new MapTool();
						try {
							mapobj.setCmd(nativeOutProtocol.buy_back_ret);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						NativeOut.onCallNativeFunction(mapobj.getJsonstr());
					}

					@Override
					public void onPayInitiated(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_processing_ret);
					}

					@Override
					public void onPayInProcess(String message) {
						parseNewMessage(message, nativeOutProtocol.pay_process_timeout);
					}
					
				});
	}
	
	// Old response format: order fields sit under result.consumemo.result as typed values
	public final void parseOldMessage(String message, nativeOutProtocol cmd) {
		// cmd is the command the reply is sent under. This method does not check whether the
		// response describes success or failure.
		Log.d(TAG, "parseOldMessage message = "+message + "  cmd = "+cmd);
		// Each field starts with a default that is used when its key is absent: empty text for
		// strings, 0 for numbers, and alipay for payType.
		try {
			JSONObject json = null;
			String orderId = "";
			int   leftCoin = 0;
			String appInfo = "";
			String time = "";
			int   userId = 0; 
			String payType  = "alipay";
			int   prodCount = 0;
			String clientId = "";
			int   prodPrice = 0;
			String prodId = "";
			int   appId = 0;
			int   consumeCoin = 0;
			
			// The three getJSONObject calls require result, then consumemo, then an inner result.
			// If any level is missing, a JSONException is thrown and nothing is sent.
			JSONObject statusResultjson = Http.parseJson(message);
			json = statusResultjson.getJSONObject("result");
			json = json.getJSONObject("consumemo");
			json = json.getJSONObject("result");
			
			// getInt throws for a value that is neither a number nor numeric text. That aborts the
			// whole reply, including fields already read.
			if (json.has("orderId")) {
				orderId = json.getString("orderId");
			}
			if ( json.has("leftCoin")) {
				leftCoin = json.getInt("leftCoin");
			}
			if ( json.has("appInfo")) {
				appInfo = json.getString("appInfo");
			}
			if ( json.has("time")) {
				time = json.getString("time");
			}
			// Example: the inner object {"orderId":"A1","leftCoin":5} gives orderId A1 and
			// leftCoin 5. userId, prodCount, prodPrice, appId and consumeCoin stay 0, and payType
			// stays alipay.
			if ( json.has("userId")) {
				userId = json.getInt("userId");
			}
			if ( json.has("prodCount")) {
				prodCount = json.getInt("prodCount");
			}
			if ( json.has("clientId")) {
				clientId = json.getString("clientId");
			}
			if ( json.has("prodPrice")) {
				prodPrice = json.getInt("prodPrice");
			}
			if ( json.has("prodId")) {
				prodId = json.getString("prodId");
			}
			if ( json.has("appId")) {
				appId = json.getInt("appId");
			}
			if ( json.has("consumeCoin")) {
				consumeCoin = json.getInt("consumeCoin");
			}
			if ( json.has("payType")) {
				payType = json.getString("payType");
			}
			
			// All twelve keys are always set, whether read or defaulted. The native side therefore
			// always receives the same key set for this command.
			MapTool mapobj = new MapTool();
			mapobj.setCmd(cmd);
			mapobj.set("orderId", orderId);
			mapobj.set("leftCoin", leftCoin);
			mapobj.set("appInfo",  appInfo);
			mapobj.set("time",  time);
			mapobj.set("userId",  userId);
			mapobj.set("prodCount",  prodCount);
			mapobj.set("clientId",  clientId);
			mapobj.set("prodPrice",  prodPrice);
			mapobj.set("prodId",  prodId);
			mapobj.set("appId",  appId);
			mapobj.set("consumeCoin",  consumeCoin);
			mapobj.set("payType",  payType);
			NativeOut.onCallNativeFunction(mapobj.getJsonstr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// New response format: status fields under result, order fields as strings under result.consumemo
	public final void parseNewMessage(String message, nativeOutProtocol cmd) {
		// The MapTool is created and given its command before parsing. A parse error after that
		// point still discards it, so nothing partial is sent.
		Log.d(TAG, "parseNewMessage message = "+message + "  cmd = "+cmd);
		try {
			MapTool mapobj = new MapTool();
			mapobj.setCmd(cmd);
			JSONObject statusResultjson = Http.parseJson(message);
			JSONObject json = statusResultjson.getJSONObject("result");
			// status stays -1 when the key is absent. info, content and tips default to empty
			// text.
			int status = -1;
			String info = "";
			String content = "";
			String tips = "";
			if (json.has("status"))
				status = json.getInt("status");
			
			if (json.has("info"))
				info = json.getString("info");
			
			if (json.has("content"))
				content = json.getString("content");
			
			if (json.has("tips"))
				tips = json.getString("tips");
			
			mapobj.set("status", status);
			mapobj.set("info", info);
			mapobj.set("content", content);
			mapobj.set("tips", tips);
			
			// consumemo is required. If it is missing, the status fields already set are
			// discarded, because the exception skips the send.
			JSONObject consumemo = json.getJSONObject("consumemo");
			String orderId = "";
			String leftCoin = "";
			// appInfo defaults to null when absent, while the other string fields default to empty
			// text. The value passed to mapobj.set can therefore be null here.
			String appInfo = null;
			String time = "";
			String userId = "";
			String prodCount = "";
			String clientId = "";
			String prodPrice = "";
			String prodId = "";
			String appId = "";
			String consumeCoin = "";
			// payType falls back to alipay when consumemo does not supply it, the same default
			// parseOldMessage uses.
			String payType  = "alipay";
			String prodName = "";
			
			// Every order field is read with getString. Unlike parseOldMessage, values such as
			// leftCoin and prodPrice reach the native side as text, not numbers.
			if (consumemo.has("orderId"))
				orderId = consumemo.getString("orderId");
			
			if (consumemo.has("leftCoin"))
				leftCoin = consumemo.getString("leftCoin");
			
			if (consumemo.has("appInfo"))
				appInfo = consumemo.getString("appInfo");
			
			if (consumemo.has("time"))
				time = consumemo.getString("time");
			
			if (consumemo.has("userId"))
				userId = consumemo.getString("userId");
			
			if (consumemo.has("prodCount"))
				prodCount = consumemo.getString("prodCount");
			
			if (consumemo.has("clientId"))
				clientId = consumemo.getString("clientId");
			
			if (consumemo.has("prodPrice"))
				prodPrice = consumemo.getString("prodPrice");
			
			if (consumemo.has("prodId"))
				prodId = consumemo.getString("prodId");
			
			if (consumemo.has("appId"))
				appId = consumemo.getString("appId");
			
			if (consumemo.has("consumeCoin"))
				consumeCoin = consumemo.getString("consumeCoin");
			
			if (consumemo.has("payType"))
				payType = consumemo.getString("payType");
			
			if (consumemo.has("prodName"))
				prodName = consumemo.getString("prodName");
			
			// Example: a consumemo with only orderId B2 sends status, info, content and tips, then
			// orderId B2, payType alipay, appInfo null and empty text for the other ten order
			// keys.
			mapobj.set("orderId", orderId);
			mapobj.set("leftCoin", leftCoin);
			mapobj.set("appInfo",  appInfo);
			mapobj.set("time",  time);
			mapobj.set("userId",  userId);
			mapobj.set("prodCount",  prodCount);
			mapobj.set("clientId",  clientId);
			mapobj.set("prodPrice",  prodPrice);
			mapobj.set("prodId",  prodId);
			mapobj.set("appId",  appId);
			mapobj.set("consumeCoin",  consumeCoin);
			mapobj.set("payType",  payType);
			mapobj.set("prodName",  prodName);
			// The send happens inside the try, after all thirteen order keys are set. It is
			// skipped if any earlier read or set throws a JSONException.
			NativeOut.onCallNativeFunction(mapobj.getJsonstr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
