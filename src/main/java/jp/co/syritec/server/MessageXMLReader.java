/*
 * Fetches a mail definition XML document over HTTP and builds nested maps from it: each mail
 * element's second attribute maps to chapter ids, each chapter id to message ids, and each message
 * id to the texts of that message's child elements. run is the entry point: it downloads the
 * bytes, strips the leading bytes that have the high bit set, parses them with a pull parser, and
 * records OK under GameConst.KEKKA_CODE on reaching the document end, or NG on any exception.
 * addMessageItem consumes one mail element and shares the maps it is building with run through
 * fields.
 */
package jp.co.syritec.server;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import jp.co.syritec.GameConst;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * メール定義XMLの読み込みタスク
 */
public class MessageXMLReader {
	
	/**
	 * Holds the result code under GameConst.KEKKA_CODE alongside one entry per mail id; a second
	 * run adds to this map rather than replacing it.
	 */
	private HashMap messageMap = new HashMap();
	private Context context;
	/**
	 * Working maps for the chapter, message and mail currently being read; each is replaced with a
	 * new map at its start tag, so maps already stored are not overwritten.
	 */
	HashMap messageChapterMap;
	HashMap messageValueMap;
	HashMap messagecharaMap;

	public MessageXMLReader(Context context) {
		this.context = context;
	}

	// 文字コード
	private static final String CHARACTER_CODE = "UTF-8";

	public void run(String uri) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A failed download or a malformed URL throws out of this call and is recorded as NG
            // by the catch blocks below.
            byte[] byteArray = getByteArrayFromURL(uri);
        	// XMLの先頭に付く非ASCIIバイトはパースできないので切り取る処理
            int gomiByteSu = 0;
            // Counts the leading bytes that are negative as Java bytes, that is 0x80 and above;
            // for example, if the first three bytes are negative and the fourth is '<', gomiByteSu
            // becomes 3 and parsing starts at '<'.
            for(int i=0; (i < byteArray.length) && (byteArray[i] < 0); i++) {
            	gomiByteSu = i + 1;
            }
            byte gomiNashiArray[] = new byte[byteArray.length - gomiByteSu];
            System.arraycopy(byteArray, gomiByteSu, gomiNashiArray, 0, byteArray.length - gomiByteSu);

			String data = new String(gomiNashiArray, CHARACTER_CODE);

			int eventType;
            // An empty response skips parsing and records NG.
            if(byteArray != null && byteArray.length > 0) {
            	parser.setInput(new StringReader(data));
            	for ( ;; ) {
            		eventType = parser.next();
            		if (eventType == XmlPullParser.END_DOCUMENT) {
            			messageMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_OK);
            			break;
            		}
            		// The mail id is taken by position, as the second attribute, not by attribute
            		// name.
            		if (eventType == XmlPullParser.START_TAG &&  "mail".equals(parser.getName())) {
      					// キャラクター開始
            			String charaid = parser.getAttributeValue(1);
      					// キャラクターメッセージのマップのセット
            			addMessageItem(parser);
            			// messagecharaMap is rebuilt by each addMessageItem call, so every
            			// character gets its own map.
            			messageMap.put(charaid, messagecharaMap);
      				}
            	}
            } else {
				messageMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
			}
   
        } catch (MalformedURLException e) {
			messageMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
  			Log.d("Test","MalformedURLException " + e.toString());
	  	} catch(XmlPullParserException  e) {
	  		messageMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
	  		Log.d("Test","XmlPullParserException " + e.toString());
	  	} catch(IOException e) {
			messageMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
			Log.d("Test","IOException " + e.toString());
	  	} catch(Exception e) {
			messageMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
	  		Log.d("Test","Exception " + e.toString());
	  	}
	}
	
	/**
	 * Reads from just after a mail start tag to its end tag, filling messagecharaMap with chapter
	 * id to chapter map. Inside a chapter, any start tag other than message or chapter whose next
	 * event is text is stored as tag name to text, so <title>Hi</title> gives title to Hi; the
	 * final next call steps past that element's end tag, and an element with no text is skipped.
	 */
	private void addMessageItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean endflg = false;
		String chapterid;
		String messageid = "";
		messagecharaMap = new HashMap();
		while (!endflg) {
  			int startEvent = parser.getEventType();
  			// getEventType reads the current event without advancing, so this exits only when
  			// entered on a mail end tag; the normal exit is through endflg.
  			if (startEvent == XmlPullParser.END_TAG &&  "mail".equals(parser.getName())) {
  					// キャラクターチャプタ終了
  					break;
  			}
  			for ( ;; ) {
  				int eventType = parser.next();
				if (eventType == XmlPullParser.END_TAG  &&  "mail".equals(parser.getName())) {
					// メール終了
					endflg = true;
					break;
				}
				if (eventType == XmlPullParser.START_TAG &&  "chapter".equals(parser.getName())) {
					// チャプタ開始
					chapterid = parser.getAttributeValue(0);
  					// チャプターのマップのセット
					messageChapterMap = new HashMap();

					for ( ;; ) {
						eventType = parser.next();
    					if (eventType == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
    						// メッセージ開始
    						messageid = parser.getAttributeValue(0);
      						// メッセージ内容のマップのセット
    						messageValueMap = new HashMap();
						}
						// The message is stored under its id at its end tag, so a later message
						// with the same id in the chapter replaces the earlier one.
						if (eventType == XmlPullParser.END_TAG && "message".equals(parser.getName())) {
    						// メッセージ終了
							messageChapterMap.put(messageid, messageValueMap);
						}
						if (eventType == XmlPullParser.END_TAG && "chapter".equals(parser.getName())) {
    						// チャプター終了
							messagecharaMap.put(chapterid, messageChapterMap);
							break;
						}
						if (!(eventType == XmlPullParser.START_TAG) || ("message".equals(parser.getName()))|| ("chapter".equals(parser.getName()))) {
    						continue;
						}
    					String key = parser.getName();
    					if (parser.next() != XmlPullParser.TEXT) {
    						continue;
						}
    					String value = parser.getText();
    					messageValueMap.put(key, value);
    					parser.next();
					}
				}
			}
		}
	}

	/**
	 * Reads the whole body into memory in 1024-byte chunks after a GET with a 5-second connect
	 * timeout; the finally block disconnects and closes the streams whether the read succeeds or
	 * throws.
	 */
	private byte[] getByteArrayFromURL(String strUrl)throws Exception {
	    URL url;
	    HttpURLConnection con = null;
	    InputStream in = null;
	    ByteArrayOutputStream out = null;
	    int size;
	    byte line[] = new byte[1024];
	    try {
	        url = new URL(strUrl);
	        // コネクション取得
	        con = (HttpURLConnection)url.openConnection();
	        con.setConnectTimeout(5000);    //接続タイムアウト5秒
	        con.setRequestMethod("GET");
	        // 接続
	        con.connect();
	        in = con.getInputStream();
	        // Access to body
	        out = new ByteArrayOutputStream();
	        while ((size = in.read(line)) > 0) {
	            out.write(line, 0, size);
	        }
	        return out.toByteArray();
	    } finally {
	        if (con != null) {
	            con.disconnect();
	        }
	        if (in != null) {
	            in.close();
	        }
	        if (out != null) {
	            out.close();
	        }
	    }
	}

	/**
	 * Returns the live map, not a copy, so it should be read after run returns.
	 */
	public HashMap getMessageMap() {
		return messageMap;
	}

}
