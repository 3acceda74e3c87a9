/*
 * Shares a web page to WeChat through the WeChat SDK, and renders a string as a QR code bitmap
 * with ZXing. The constructor creates the API handle. shareArticleByWeixin checks that the client
 * is installed and registers the app, then sendToWeixinMethod builds and sends a message whose
 * link carries the stored user account. Create2DCode stands apart from the sharing path.
 */
package com.dorronor.ddlc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.UnsupportedEncodingException;

public class ShareView {
		
	private Context context;
	
	private PreferenceUtil preUtil;
	
	private IWXAPI wxAPI;		//微信分享
	
	public ShareView(Context con) {
		context = con;
		preUtil = new PreferenceUtil(context);
		
		// The handle is created once for each ShareView, while app registration happens before
		// every share.
		wxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
	}	
	
	/****************************************************  微信分享  *************************************************************/
	/**
	 * 向微信发送信息
	 * @param isTimelineCb 向微信分享情况   ture为朋友圈  false为微信好友
	 * @param shareContent 向微信分享文本
	 */
	public void shareArticleByWeixin(boolean isTimelineCb, String shareContent) {

		if(wxAPI.isWXAppInstalled()){	//判断是否安装微信客户端
			wxAPI.registerApp("YOUR_WX_APP_ID");
			sendToWeixinMethod(isTimelineCb, shareContent);
		}else{
			PublicFunction.showMsg(context, "您还没安装微信客户端");
		}
	}
		
	/*	 发送消息到微信
	 *	  @param isTimelineCb 向微信分享情况   ture为朋友圈  false为微信好友
	 */
	public void sendToWeixinMethod(boolean isTimelineCb, String shareContent) {
		
		//分享二维码链接网页
		String shareContentUrl = "http://203.0.113.10/didi_qrcode/qrcode.html?recommendTel="
									+preUtil.getPreferenceStr(context.getString(R.string.user_accout));		//分享内容链接
		
		//初始化一个WXWebpageObject对象，填写网址链接
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = shareContentUrl;
		
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);	//载入图片
		// The message carries only this 80 by 80 scaled copy as its thumbnail, not the full
		// decoded image.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);	//缩小
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webPage;
		msg.title = "快嘀理财，服务到家\n【交通银行】";	//微信分享标题
		msg.description = shareContent;
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The scene is set only for the timeline; otherwise the request keeps the SDK's default
		// scene.
		if(isTimelineCb){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		
		// The request is tagged with the current time in milliseconds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		wxAPI.sendReq(req);
	}
	
	
	public Bitmap Create2DCode(String str) throws WriterException, UnsupportedEncodingException {
		
		//生成二维矩阵,编码时指定大小
		String urlParams = new String(str.getBytes("GBK"), "ISO-8859-1");	//注意编码问题
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix matrix = writer.encode(urlParams, BarcodeFormat.QR_CODE, 300, 300);
		// Size is read back from the matrix rather than assumed to be the 300 requested.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		
		//二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		
		// Pixels are stored row by row at index y*width+x; with width 300, the cell at x 2, y 1
		// lands at 302. Unset cells stay 0, which is fully transparent in ARGB_8888.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
	}
	
}
