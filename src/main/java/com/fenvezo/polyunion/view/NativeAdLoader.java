/*
 * Requests feed ads for one ad slot from the network named by the slot's platform and wraps each
 * returned item in a NativeAdsResponse. The constructor copies sizes, counts and flags from the
 * AdRequestConfig and then calls loadByPlatform. loadByPlatform either makes the request itself
 * or, for express slots, hands off to an express loader. On success, each branch calls
 * reportResult(true), gathers the wrapped items in the shared responses list and passes it to the
 * NativeAd listener's onAdReady; most branches also report one successful request per item. Most
 * failure paths report a failed request and pass the reason to requestOtherSDK. In the "gdt"
 * express loader, the render, exposure, click and close callbacks look up their wrapper in
 * responses by view identity.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.polyunion.bean.AdTemplate;
import com.fenvezo.union.NativeVideoAdListener;
import com.fenvezo.union.VideoLayoutType;
import com.fenvezo.union.util.DeviceInfo;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsFeedAd;
import com.kwad.sdk.export.i.KsNativeAd;
import com.kwad.sdk.nativead.KsImage;
import com.kwad.sdk.protocol.model.AdScene;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdData;
import com.sogou.feedads.api.AdMutiRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class NativeAdLoader {
	/**
	 * Package name from the config. It is passed to every report call and to the "fenvezo" video
	 * ad, and most branches also set it on their responses.
	 */
	String realPkg = "";
	BaiduNative baiduAd;

	com.fenvezo.union.NativeVideoAd videoAd;

	NativeAD gdtNativeAd;
	NativeExpressAD gdtExpressAd;
	Context context;

	/**
	 * Gets reportResult and requestOtherSDK calls from the loaders, and its listener receives
	 * onAdReady or onAdFailed.
	 */
	private NativeAd nativeAdCallback;
	private AdReportInfo adSlotInfo;

	/**
	 * Pixel sizes feed the native "toutiao" image size and the default template. The dp sizes
	 * below feed the express view sizes.
	 */
	private int widthPx;
	private int heightPx;
	private int heightDp = 0;
	private int widthDp = 0;
	/**
	 * Replaced by the config value in the constructor unless the pos id check returns early.
	 */
	private int requestCount = 1;

	private String platform;
	private boolean videoAutoPlay;
	String slotId;

	// whether express (template-rendered) ads are loaded instead of native ones
	private boolean templateMode = false;
	/**
	 * Bound to the main looper. Only the native "toutiao" callbacks are posted through it.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	boolean videoVoiceOn = false;

	public AdClient sougouClient;
	/**
	 * Never empty once the constructor has run, and read only by the "sougou" branch.
	 */
	private ArrayList<AdTemplate> templates;
	boolean showConfirmNoWifi = true;
	/**
	 * Some branches append to the list made in the constructor, while others replace it with a
	 * fresh list on each load. The casts to ArrayList in the onAdReady calls hold because
	 * responses is only ever assigned an ArrayList.
	 */
	List<NativeAdsResponse> responses;

	/**
	 * A blank pos id fails at once and returns before any field is set. No request is
	 * made, and destroy() is a no-op because no SDK object exists.
	 */
	public NativeAdLoader(Context context, NativeAd nativeAd, AdReportInfo adInfo, AdRequestConfig adConfig) {
		//广告位id校验
		if (adInfo.getPosId() == null || "".equals(adInfo.getPosId().trim())) {
			nativeAd.getListener().onAdFailed("adslotid is null");
			return;
		}

		DisplayMetrics dm = DeviceInfo.getDisplayMetrics(context);
		float mDensity = dm.density;

		realPkg = adConfig.getRealPkg();
		this.adSlotInfo = adInfo;
		this.context = context;
		this.nativeAdCallback = nativeAd;
		widthPx = adConfig.getmWidthPX();
		heightPx = adConfig.getmHeightPX();
		heightDp = adConfig.getmHeightDp();
		widthDp = adConfig.getmWidthDp();
		platform = adInfo.getPlatform();

		// With no templates in the config, a single type-1 template at the pixel size is used, so
		// the "sougou" loop has at least one entry.
		templates = adConfig.getAdTemplates();
		if (templates == null || templates.size() == 0) {
			templates = new ArrayList<>();
			templates.add(new AdTemplate(1, widthPx, heightPx));
		}
		templateMode = adSlotInfo.isExpressAd();

		videoAutoPlay = adConfig.isVideoAutoPlay();
		slotId = adInfo.getPosId();
		responses = new ArrayList<>();
		requestCount = adConfig.getRequestCount();
		videoVoiceOn = adConfig.isVideoVoiceOn();
		showConfirmNoWifi = adConfig.isShowConfirmDownloadNoWifi();
		// The start time is stamped just before the request is made.
		adInfo.setStartTime(System.currentTimeMillis());
		// Runs last, after every field that the SDK callbacks read has been set.
		loadByPlatform();
	}

	/**
	 * For "kuaishou", "gdt" and "toutiao", templateMode picks the express loader. "baidu",
	 * "fenvezo" and "sougou" ignore templateMode.
	 */
	private void loadByPlatform() {
		// platform comes from getPlatform() and must not be null, since a String switch on
		// null throws NullPointerException. An unknown name falls to default: nothing is requested
		// and no callback ever fires.
		switch (platform) {
			case "kuaishou":
				if (templateMode) {
					loadKsFeedAd();
				} else {
					loadKsNativeAd();
				}
				break;

			case "baidu":
				baiduAd = new BaiduNative(context, slotId, new BaiduNative.BaiduNativeNetworkListener() {
					@Override
					public void onNativeFail(NativeErrorCode errorCode) {
						adSlotInfo.reportRequestAsync(context, false, realPkg, "onNativeFail: " + errorCode.toString());
						nativeAdCallback.requestOtherSDK("onNativeFail: " + errorCode.toString());
					}

					@Override
					public void onNativeLoad(List<NativeResponse> list) {
						// A null or empty list goes straight to the listener's onAdFailed, with no
						// failed-request report and no call to requestOtherSDK.
						if (null != list && list.size() > 0) {
							// Video is judged from the first item's material type alone and then
							// applied to every item: when it is HTML, each item gets its WebView
							// attached.
							NativeResponse.MaterialType materialType = list.get(0).getMaterialType();
							boolean isVideo = materialType == NativeResponse.MaterialType.HTML;

							nativeAdCallback.reportResult(true);
							for (int i = 0; i < list.size(); i++) {
								adSlotInfo.reportRequestAsync(context, true, realPkg, "");
								NativeResponse adRefItem = list.get(i);
								NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context,
										adRefItem, "baidu", adSlotInfo);
								nativeAdInfo.setRealPkg(realPkg);
								nativeAdInfo.setDesc(adRefItem.getDesc());
								nativeAdInfo.setBrandName(adRefItem.getBrandName());
								nativeAdInfo.setImageUrl(adRefItem.getImageUrl());
								nativeAdInfo.setBaiduLogoUrl(adRefItem.getBaiduLogoUrl());
								nativeAdInfo.setLogoUrl(adRefItem.getIconUrl());
								nativeAdInfo.setTitle(adRefItem.getTitle());
								if (isVideo) {
									nativeAdInfo.setWebView(adRefItem.getWebView());
								}
								// Download ads map to interaction type 2 and all others to 1.
								nativeAdInfo.setInteractionType(adRefItem.isDownloadApp() ? 2 : 1);
								nativeAdInfo.setSdkSource(AdConfig.SDK_SOURCE_BAIDU);
								responses.add(nativeAdInfo);
							}
							nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
						} else {
							nativeAdCallback.getListener().onAdFailed("error");
						}
					}
				});
				RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
				baiduAd.makeRequest(requestParameters);
				break;

			case "fenvezo":
				// This branch sends no request reports of its own. The video ad receives realPkg
				// along with the slot id.
				videoAd = new com.fenvezo.union.NativeVideoAd(context, VideoLayoutType.Normal, slotId, realPkg);
				videoAd.setAutoPlay(videoAutoPlay);
				videoAd.setVoiceOn(videoVoiceOn);
				videoAd.setListener(new NativeVideoAdListener() {

					@Override
					public void onAdFailed(String reason) {
						// The reason goes straight to requestOtherSDK without a failed-request
						// report.
						nativeAdCallback.requestOtherSDK(reason);
					}

					@Override
					public void onAdReady(ArrayList<com.fenvezo.union.NativeVideoResponse> responseList) {
						// reportResult(true) runs even for a null list; the loop is then skipped
						// and onAdReady gets the current responses.
						nativeAdCallback.reportResult(true);
						for (int i = 0; responseList != null && i < responseList.size(); i++) {
							com.fenvezo.union.NativeVideoResponse adRefItem = responseList.get(i);
							NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context,
									adRefItem, "fenvezo", adSlotInfo);
							nativeAdInfo.setVideoVoiceOn(videoVoiceOn);
							nativeAdInfo.setRealPkg(realPkg);
							nativeAdInfo.setDesc(adRefItem.getDesc());
							nativeAdInfo.setImageUrl(adRefItem.getImg_url());
							nativeAdInfo.setImageUrls(adRefItem.getImgUrls());
							nativeAdInfo.setLogoUrl(adRefItem.getLogo_url());
							nativeAdInfo.setTitle(adRefItem.getTitle());
							// Native type 1 marks a video item. App ads map to interaction type 2
							// and others to 1.
							nativeAdInfo.setVideoType(adRefItem.getNative_type() == 1);
							nativeAdInfo.setInteractionType(adRefItem.isAppAd() ? 2 : 1);
							responses.add(nativeAdInfo);
						}
						nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
					}
				});
				break;

			case "gdt":
				// This listener is built before the templateMode check but is only used by the
				// non-express path below. loadGdtExpressAd builds its own listener.
				NativeAD.NativeAdListener gdtListener = new NativeAD.NativeAdListener() {
					@Override
					public void onADLoaded(List<NativeADDataRef> list) {
						nativeAdCallback.reportResult(true);
						for (int i = 0; i < list.size(); i++) {
							adSlotInfo.reportRequestAsync(context, true, realPkg, "");
							NativeADDataRef adRefItem = list.get(i);
							NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context,
									adRefItem, "gdt", adSlotInfo);
							nativeAdInfo.setRealPkg(realPkg);
							nativeAdInfo.setDesc(adRefItem.getDesc());
							nativeAdInfo.setBrandName("");
							nativeAdInfo.setImageUrl(adRefItem.getImgUrl());

							// Pattern type 3 builds imageUrls: the main image URL first when it is
							// not blank, then every URL of the image list. With imgUrl "a" and
							// list [b, c] this gives [a, b, c]. With a blank imgUrl, imageUrl
							// becomes b and the array is [b, c].
							if (adRefItem.getAdPatternType() == 3) {
								List<String> imgList = adRefItem.getImgList();
								JSONArray urls = new JSONArray();
								if (AdUtil.isNotBlank(adRefItem.getImgUrl())) {
									urls.put(adRefItem.getImgUrl());
								} else {
									nativeAdInfo.setImageUrl(adRefItem.getImgList().get(0));
								}
								for (int j = 0; j < imgList.size(); j++) {
									urls.put(imgList.get(j));
								}
								nativeAdInfo.setImageUrls(urls);
							} else if (adRefItem.getAdPatternType() == 2) {

							}

							nativeAdInfo.setLogoUrl(adRefItem.getIconUrl());
							nativeAdInfo.setTitle(adRefItem.getTitle());
							// Only app ads set an interaction type here; others keep the value
							// NativeAdsResponse starts with.
							if (adRefItem.isAPP()) {
								nativeAdInfo.setInteractionType(2);
							}
							nativeAdInfo.setSdkSource(AdConfig.SDK_SOURCE_GDT);
							responses.add(nativeAdInfo);
						}
						nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
					}

					@Override
					public void onNoAD(AdError adError) {
						adSlotInfo.reportRequestAsync(context, false, realPkg, "onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
						nativeAdCallback.requestOtherSDK("onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
					}

					@Override
					public void onADError(NativeADDataRef adData, AdError adError) {
						// An error on a single ad goes to onAdFailed rather than to
						// requestOtherSDK.
						nativeAdCallback.getListener().onAdFailed(
								"gdt  onADError--error_code: " + adError.getErrorCode() + " error_msg: " + adError.getErrorMsg());
					}

					@Override
					public void onADStatusChanged(NativeADDataRef adData) {
					}
				};
				if (templateMode) {
					loadGdtExpressAd();
				} else {
					// The express path is skipped here, and requestCount sets how many ads are
					// asked for.
					gdtNativeAd = new NativeAD(context, adSlotInfo.getAppId(), slotId, gdtListener);
					gdtNativeAd.setBrowserType(BrowserType.Inner);
					gdtNativeAd.loadAD(requestCount);
					AdLog.log("gdt request count : " + requestCount);
				}
				break;

			case "toutiao":
				if (templateMode) {
					loadTtExpressAd();
				} else {
					TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
					// Accepted image sizes here are in pixels. loadTtExpressAd instead uses dp for
					// the view and a fixed 640 by 320 image size.
					AdSlot adSlot = new AdSlot.Builder()
							.setCodeId(adSlotInfo.getPosId())
							.setImageAcceptedSize(widthPx, heightPx)
							.setSupportDeepLink(true)
							.setAdCount(requestCount)
							.setRewardName("金币")
							.setRewardAmount(3)
							.setUserID("")
							.setOrientation(1)
							.setMediaExtra("").build();

					TTAdNative.FeedAdListener listener = new TTAdNative.FeedAdListener() {
						@Override
						public void onError(final int code, final String message) {
							// Both callbacks post their work to mainHandler, so reports and
							// listener calls run on the main thread whichever thread the SDK calls
							// from.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									adSlotInfo.reportRequestAsync(context, false, realPkg, "onError: " + code + message);
									nativeAdCallback.requestOtherSDK("onError: " + code + message);
								}
							});
						}

						@Override
						public void onFeedAdLoad(final List<TTFeedAd> ads) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (ads == null || ads.isEmpty()) {
										adSlotInfo.reportRequestAsync(context, false, realPkg, "onFeedAdLoad: ads null");
										nativeAdCallback.requestOtherSDK("onFeedAdLoad: ads null");
									} else {
										nativeAdCallback.reportResult(true);
										for (int i = 0; i < ads.size(); i++) {
											adSlotInfo.reportRequestAsync(context, true, realPkg, "");
											TTFeedAd adRefItem = ads.get(i);
											NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context,
													adRefItem, "toutiao", adSlotInfo);

											// Interaction type 4 becomes 2, and the download
											// Activity is set only when context is an Activity.
											// Type 5 becomes 4, and any other type keeps the
											// default.
											if (adRefItem.getInteractionType() == 4) {
												if (context instanceof Activity) {
													adRefItem.setActivityForDownloadApp((Activity) context);
												}
												nativeAdInfo.setInteractionType(2);
											} else if (adRefItem.getInteractionType() == 5) {
												nativeAdInfo.setInteractionType(4);
											}
											nativeAdInfo.setRealPkg(realPkg);
											nativeAdInfo.setDesc(adRefItem.getDescription());
											nativeAdInfo.setTitle(adRefItem.getTitle());
											nativeAdInfo.setBrandName(adRefItem.getSource());
											nativeAdInfo.setImageUrl(adRefItem.getImageList().get(0).getImageUrl());
											nativeAdInfo.setLogoUrl(adRefItem.getIcon().getImageUrl());
											// imageUrls holds every image URL in list order.
											JSONArray imgUrls = new JSONArray();
											List<TTImage> imageList = adRefItem.getImageList();
											if (imageList != null && imageList.size() > 0) {
												for (int j = 0; j < imageList.size(); j++) {
													TTImage ttImage = imageList.get(j);
													imgUrls.put(ttImage.getImageUrl());
												}
											}
											nativeAdInfo.setImageUrls(imgUrls);
											// Image mode 5 marks the item as video.
											if (adRefItem.getImageMode() == 5) {
												nativeAdInfo.setVideoType(true);
											}
											nativeAdInfo.setSdkSource(AdConfig.SDK_SOURCE_TOUTIAO);
											responses.add(nativeAdInfo);
										}
										nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
									}
								}
							});

						}
					};
					mTTAdNative.loadFeedAd(adSlot, listener);
				}
				break;

			case "sougou":
				AdClient.Builder sogouClientBuilder = AdClient.newClient();
				// pid takes the slot's app id and mid takes its pos id.
				sogouClientBuilder.pid(adSlotInfo.getAppId()).mid(adSlotInfo.getPosId());
				if (templates != null) {
					for (int i = 0; i < templates.size(); i++) {
						AdTemplate tpls = templates.get(i);
						// Template types map to SDK template ids: 1 to 103, 3 to 102 and 2 to 101;
						// any other type adds nothing. The switch on getTemplateid below maps them
						// back, so a type-3 template comes back as image type 3.
						if (tpls.getAdTemplate() == 1) {
							sogouClientBuilder.addAdTemplate(103, tpls.getWidth(), tpls.getHeight());
						} else if (tpls.getAdTemplate() == 3) {
							sogouClientBuilder.addAdTemplate(102, tpls.getWidth(), tpls.getHeight());
						} else if (tpls.getAdTemplate() == 2) {
							sogouClientBuilder.addAdTemplate(101, tpls.getWidth(), tpls.getHeight());
						}
					}
				}
				sougouClient = sogouClientBuilder.create();
				sougouClient.with().getAd(requestCount, new AdMutiRequestListener() {
					@Override
					public void onComplete(List<AdData> adDatas) {
						AdLog.debug("Sougou NativeAd onComplete");
						if (adDatas != null && adDatas.size() > 0) {
							// responses is replaced with a fresh list on each non-empty delivery.
							responses = new ArrayList<>();
							nativeAdCallback.reportResult(true);
							for (int i = 0; i < adDatas.size(); i++) {
								AdData adRefItem = adDatas.get(i);
								adSlotInfo.reportRequestAsync(context, true, realPkg, "");
								NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context, adRefItem, "sougou", adSlotInfo);
								nativeAdInfo.setTitle(adRefItem.getTitle());
								// The description comes from getClient, and the first entry of the
								// image list becomes imageUrl.
								nativeAdInfo.setDesc(adRefItem.getClient());
								nativeAdInfo.setImageUrl(adRefItem.getImglist()[0]);
								switch (adRefItem.getTemplateid()) {
									case 101:
										nativeAdInfo.setImgType(2);
										break;
									case 102:
										nativeAdInfo.setImgType(3);
										break;
									case 103:
										nativeAdInfo.setImgType(1);
										break;
									// Unknown template ids count as image type 1.
									default:
										nativeAdInfo.setImgType(1);
										break;
								}
								// imageUrls is set only when there are two or more images; a
								// single image fills imageUrl alone.
								if (adRefItem.getImglist().length > 1) {
									JSONArray imgs = new JSONArray();
									for (String url : adRefItem.getImglist()) {
										imgs.put(url);
									}
									nativeAdInfo.setImageUrls(imgs);
								}
								nativeAdInfo.setSdkSource(AdConfig.SDK_SOURCE_SOUGOU);
								responses.add(nativeAdInfo);
							}
							nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
						} else {
							adSlotInfo.reportRequestAsync(context, false, realPkg, "onComplete: adDatas null");
							nativeAdCallback.requestOtherSDK("onComplete: adDatas null");
						}
					}

					@Override
					public void onFail(Exception e) {
						AdLog.debug("Sougou NativeAd onFail");
						adSlotInfo.reportRequestAsync(context, false, realPkg, "onFail: " + e.getMessage());
						nativeAdCallback.requestOtherSDK("onFail: " + e.getMessage());
					}

					@Override
					public void onAllSuccess(List<AdData> adDatas) {
					}

					@Override
					public void onPartSuccess(List<AdData> adDatas) {
					}
				});
				break;

			default:
				break;
		}
	}

	private void loadKsNativeAd() {
		// The pos id must parse as a long, or NumberFormatException is thrown. adNum is
		// capped at 5: 8 becomes 5 and 3 stays 3. Values of zero or below pass through unchanged.
		AdScene scene = new AdScene(Long.parseLong(adSlotInfo.getPosId()));
		scene.adNum = requestCount >= 5 ? 5 : requestCount;
		KsAdSDK.getAdManager().loadNativeAd(scene, new IAdRequestManager.NativeAdListener() {

			@Override
			public void onError(int code, String msg) {
				adSlotInfo.reportRequestAsync(context, false, realPkg, "onError: " + code + msg);
				nativeAdCallback.requestOtherSDK("onError: " + code + msg);
			}

			@Override
			public void onNativeAdLoad(List<KsNativeAd> adList) {
				if (adList == null || adList.size() == 0) {
					adSlotInfo.reportRequestAsync(context, false, realPkg, "onNativeAdLoad adList null");
					nativeAdCallback.requestOtherSDK("onNativeAdLoad adList null");
				} else {
					nativeAdCallback.reportResult(true);
					for (int i = 0; i < adList.size(); i++) {
						// The success report is sent before the material type and image checks, so
						// an item skipped below has still been reported as a successful request.
						adSlotInfo.reportRequestAsync(context, true, realPkg, "");
						KsNativeAd adRefItem = adList.get(i);
						NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context,
								adRefItem, "kuaishou", adSlotInfo);
						nativeAdInfo.setRealPkg(realPkg);
						nativeAdInfo.setDesc(adRefItem.getAdDescription());
						nativeAdInfo.setDspSDKLogo(adRefItem.getSdkLogo());
						nativeAdInfo.setBrandName(adRefItem.getAdSource());
						List<KsImage> images = adRefItem.getImageList();
						int type = adRefItem.getMaterialType();
						// material types 0 and 1 are skipped
						if (type == 1 || type == 0) {
							continue;
						}

						// Items with no images are skipped as well, so onAdReady can receive fewer
						// items than were loaded.
						if (images == null || images.size() == 0) {
							continue;
						}
						nativeAdInfo.setImageUrl(images.get(0).getImageUrl());
						JSONArray imageUrlsArray = new JSONArray();
						for (int j = 0; j < images.size(); j++) {
							imageUrlsArray.put(images.get(j).getImageUrl());
						}
						nativeAdInfo.setImageUrls(imageUrlsArray);
						nativeAdInfo.setLogoUrl(adRefItem.getAppIconUrl());
						nativeAdInfo.setAppName(adRefItem.getAppName());
						nativeAdInfo.setDownloadCountsDes(adRefItem.getAppDownloadCountDes());
						nativeAdInfo.setAppScore(adRefItem.getAppScore());
						// The title comes from the action description. Interaction type 1 maps to
						// 2 and anything else to 1.
						nativeAdInfo.setTitle(adRefItem.getActionDescription());
						nativeAdInfo.setInteractionType(adRefItem.getInteractionType() == 1 ? 2 : 1);
						nativeAdInfo.setSdkSource(AdConfig.SDK_SOURCE_KUAISHOU);
						responses.add(nativeAdInfo);
					}
					nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
				}
			}

		});
	}

	/**
	 * Same slot parsing and cap of 5 as loadKsNativeAd. The source name passed on is the slot's
	 * platform rather than a fixed string.
	 */
	private void loadKsFeedAd() {
		AdScene scene = new AdScene(Long.parseLong(adSlotInfo.getPosId()));
		scene.adNum = requestCount >= 5 ? 5 : requestCount;
		KsAdSDK.getAdManager().loadFeedAd(scene, new IAdRequestManager.FeedAdListener() {

			@Override
			public void onError(int code, String msg) {
				adSlotInfo.reportRequestAsync(context, false, realPkg, "onError: " + code + msg);
				nativeAdCallback.requestOtherSDK("onError: " + code + msg);
			}

			@Override
			public void onFeedAdLoad(List<KsFeedAd> adList) {
				if (adList == null || adList.size() == 0) {
					adSlotInfo.reportRequestAsync(context, false, realPkg, "onFeedAdLoad adList null");
					nativeAdCallback.requestOtherSDK("onFeedAdLoad adList null");
				} else {
					// responses is replaced with a fresh list on each non-empty delivery.
					responses = new ArrayList<>();
					nativeAdCallback.reportResult(true);
					for (KsFeedAd feedAd : adList) {
						adSlotInfo.reportRequestAsync(context, true, realPkg, "");
						// Sound follows videoVoiceOn and is set on each ad before it is wrapped.
						feedAd.setVideoSoundEnable(videoVoiceOn);
						NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context,
								feedAd, adSlotInfo.getPlatform(), adSlotInfo);
						nativeAdInfo.setSdkSource(AdConfig.SDK_SOURCE_KUAISHOU);
						nativeAdInfo.setExpressAd(true);
						responses.add(nativeAdInfo);
					}
					nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
				}
			}

		});
	}

	/**
	 * The later callbacks find the wrapper for a view by comparing getExpressAdView with ==, so
	 * they only reach items in the current responses list.
	 */
	private void loadGdtExpressAd() {
		NativeExpressAD.NativeExpressADListener gdtExpressListen = new NativeExpressAD.NativeExpressADListener() {
			@Override
			public void onADLoaded(List<NativeExpressADView> list) {
				if (list == null || list.size() == 0) {
					adSlotInfo.reportRequestAsync(context, false, realPkg, "onADLoaded: list null");
					nativeAdCallback.requestOtherSDK("onADLoaded: list null");
				} else {
					AdLog.debug("loadGDTExpressAd----onADLoaded");
					// Replacing responses here means the render, exposure, click and close
					// callbacks search only the items from this load.
					responses = new ArrayList<>();
					nativeAdCallback.reportResult(true);
					for (NativeExpressADView v : list) {
						adSlotInfo.reportRequestAsync(context, true, realPkg, "");
						NativeAdsResponse info = new NativeAdsResponse(context,
								v, "gdt", adSlotInfo);
						info.setSdkSource(AdConfig.SDK_SOURCE_GDT);
						info.setExpressAd(true);
						// Pattern type 2 of the bound data marks the item as video.
						if (v.getBoundData().getAdPatternType() == 2) {
							info.setVideoType(true);
						}
						responses.add(info);
					}
					nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
				}
			}

			@Override
			public void onRenderFail(NativeExpressADView nativeExpressADView) {
				// A failed render is also marked done, and the failure goes to the matching
				// wrapper's action listener.
				for (NativeAdsResponse v : responses) {
					if (v.getExpressAdView() == nativeExpressADView) {
						v.setRenderDone(true);
						v.getActionListener().onExpressRenderFail("GDT NativeExpressAd onRenderFail");
					}
				}
			}

			@Override
			public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
				for (NativeAdsResponse v : responses) {
					if (v.getExpressAdView() == nativeExpressADView) {
						v.setRenderDone(true);
						// A successful render passes -1 for both sizes and then calls onAdShow on
						// the same listener.
						v.getActionListener().onExpressRenderSuccess(nativeExpressADView, -1.0F, -1.0F);
						v.getActionListener().onAdShow();
					}
				}
			}

			@Override
			public void onADExposure(NativeExpressADView nativeExpressADView) {
				for (NativeAdsResponse v : responses) {
					if (v.getExpressAdView() == nativeExpressADView) {
						// Exposure sends only the show report, once per matching wrapper; the
						// wrapper's listener is not called.
						adSlotInfo.reportShowAsync(context, realPkg);
					}
				}
			}

			@Override
			public void onADClicked(NativeExpressADView nativeExpressADView) {
				for (NativeAdsResponse v : responses) {
					if (v.getExpressAdView() == nativeExpressADView) {
						v.getActionListener().onAdClick();
						adSlotInfo.reportClickAsync(context, realPkg);
					}
				}
			}

			@Override
			public void onADClosed(NativeExpressADView nativeExpressADView) {
				// The close report is sent before the search, even when no wrapper matches.
				adSlotInfo.reportCloseAsync(context, realPkg);
				for (NativeAdsResponse v : responses) {
					if (v.getExpressAdView() == nativeExpressADView) {
						v.getActionListener().onAdClose("");
					}
				}
			}

			@Override
			public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

			}


			@Override
			public void onNoAD(AdError adError) {
				adSlotInfo.reportRequestAsync(context, false, realPkg, "onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
				nativeAdCallback.requestOtherSDK("onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
			}

			@Override
			public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

			}

		};

		// a height of 0 falls back to -2 (automatic height)
		gdtExpressAd = new NativeExpressAD(context,
				new ADSize(widthDp, heightDp == 0 ? -2 : heightDp),
				adSlotInfo.getAppId(),
				adSlotInfo.getPosId(),
				gdtExpressListen);

		// Auto-play passes policy 1, otherwise 2. Download confirmation is Default when
		// showConfirmNoWifi is set and NOConfirm otherwise.
		gdtExpressAd.setVideoPlayPolicy(videoAutoPlay ? 1 : 2);
		gdtExpressAd.setDownAPPConfirmPolicy(showConfirmNoWifi ? DownAPPConfirmPolicy.Default : DownAPPConfirmPolicy.NOConfirm);
		gdtExpressAd.loadAD(requestCount);
	}

	/**
	 * Unlike the native "toutiao" path, these callbacks are not posted to mainHandler, so they run
	 * on the thread the SDK calls them on.
	 */
	private void loadTtExpressAd() {
		TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
		AdLog.log("setExpressViewAcceptedSize width: " + widthDp + "--height: " + heightDp);
		// The express view size is given in dp, while the accepted image size is fixed at 640 by
		// 320.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(adSlotInfo.getPosId())
				.setSupportDeepLink(true)
				.setAdCount(requestCount)
				.setExpressViewAcceptedSize(widthDp, heightDp)
				.setImageAcceptedSize(640, 320).build();

		TTAdNative.NativeExpressAdListener listener = new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(final int code, final String message) {
				AdLog.log("TT NativeExpressAd onError: " + code + message);
				adSlotInfo.reportRequestAsync(context, false, realPkg, "onError: " + code + message);
				nativeAdCallback.requestOtherSDK("onError: " + code + message);
			}

			@Override
			public void onNativeExpressAdLoad(final List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0) {
					adSlotInfo.reportRequestAsync(context, false, realPkg, "onNativeExpressAdLoad: ads null");
					nativeAdCallback.requestOtherSDK("onNativeExpressAdLoad: ads null");
				} else {
					AdLog.log("TT NativeExpressAd onNativeExpressAdLoad: ");
					// responses is replaced with a fresh list on each non-empty delivery.
					responses = new ArrayList<>();
					nativeAdCallback.reportResult(true);
					for (int i = 0; i < ads.size(); i++) {
						adSlotInfo.reportRequestAsync(context, true, realPkg, "");
						TTNativeExpressAd adRefItem = ads.get(i);
						NativeAdsResponse nativeAdInfo = new NativeAdsResponse(context,
								adRefItem, "toutiao", adSlotInfo);
						// Same interaction mapping as the native path, 4 to 2 and 5 to 4, but no
						// download Activity is set here.
						if (adRefItem.getInteractionType() == 4) {
							nativeAdInfo.setInteractionType(2);
						} else if (adRefItem.getInteractionType() == 5) {
							nativeAdInfo.setInteractionType(4);
						}
						nativeAdInfo.setRealPkg(realPkg);
						if (adRefItem.getImageMode() == 5) {
							nativeAdInfo.setVideoType(true);
						}
						nativeAdInfo.setSdkSource(AdConfig.SDK_SOURCE_TOUTIAO);
						nativeAdInfo.setExpressAd(true);
						responses.add(nativeAdInfo);
					}
					nativeAdCallback.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
				}
			}
		};

		mTTAdNative.loadNativeExpressAd(adSlot, listener);
	}

	/**
	 * Releases only the "baidu" and "sougou" objects. AdClient.destroy is a static call, made only
	 * when this loader created a client.
	 */
	public void destroy() {
		if (baiduAd != null) {
			baiduAd.destroy();
		}

		if (sougouClient != null) {
			AdClient.destroy();
		}
	}
}
