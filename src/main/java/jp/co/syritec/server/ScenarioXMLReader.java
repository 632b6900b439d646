/*
 * Fetches a scenario definition XML over HTTP and builds scenarioMap, which maps chapter ids to
 * maps of event id to the texts of that event's child elements, next to the result code under
 * GameConst.KEKKA_CODE. run downloads the bytes, strips the leading bytes that have the high bit
 * set, pull-parses the rest and calls addItem for each scenario element. Reaching the document end
 * records OK, and any exception records NG. Chapters from every scenario element share the one
 * top-level map, so equal chapter ids in different scenarios overwrite each other.
 */
package jp.co.syritec.server;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import jp.co.syritec.GameConst;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * シナリオ定義XMLの読み込みタスク
 */
public class ScenarioXMLReader {

	private HashMap scenarioMap = new HashMap();
	/**
	 * The current chapter and event maps, replaced with new maps at each start tag and shared
	 * between the nested loops of addItem.
	 */
	private HashMap chapterMap;
	private HashMap eventMap;
	private List<String> titleList;

	// 文字コード
	private static final String CHARACTER_CODE = "UTF-8";

	public void run(String uri) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            byte[] byteArray = getByteArrayFromURL(uri);
        	// XMLの先頭に付く非ASCIIバイトはパースできないので切り取る処理
            int gomiByteSu = 0;
            // The count stops at the first byte below 0x80; for example, if the first two bytes
            // are negative and the third is '<', two bytes are dropped.
            for(int i=0; (i < byteArray.length) && (byteArray[i] < 0); i++) {
            	gomiByteSu = i + 1;
            }
            byte gomiNashiArray[] = new byte[byteArray.length - gomiByteSu];
            System.arraycopy(byteArray, gomiByteSu, gomiNashiArray, 0, byteArray.length - gomiByteSu);

			String data = new String(gomiNashiArray, CHARACTER_CODE);

			int eventType;
            // Checked after the trim has already run, so an empty body skips parsing and records
            // NG.
            if(byteArray != null && byteArray.length > 0) {
            	parser.setInput(new StringReader(data));
            	for ( ;; ) {
            		eventType = parser.next();
            		if (eventType == XmlPullParser.END_DOCUMENT) {
            			scenarioMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_OK);
            			break;
            		}
            		if (eventType == XmlPullParser.START_TAG &&  "scenario".equals(parser.getName())) {
            			addItem(parser);
            		}
            	}
            } else {
    			scenarioMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
    		}
   
  		} catch (MalformedURLException e) {
  			// Every failure is recorded only as NG, and nothing is logged.
  			scenarioMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        } catch(XmlPullParserException  e) {
      			scenarioMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        } catch(IOException e) {
            		scenarioMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        } catch(Exception e) {
      			scenarioMap.put(GameConst.KEKKA_CODE, GameConst.KEKKACODE_NG);
        }
	}
	

	/**
	 * Consumes one scenario element from just after its start tag. Inside a chapter, each start
	 * tag other than event or chapter whose next event is text is stored as tag name to text in
	 * the current event map, so <place>park</place> gives place to park; an element with no text,
	 * such as <flag/>, is skipped.
	 */
	private void addItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean endflg = false;
		String eventid = "";
		String chapterid;
		while (!endflg) {
			// Looks at the scenario start tag without consuming the event after it, so a chapter
			// that follows with no space between is read too.
			if (parser.getEventType() == XmlPullParser.END_TAG &&  "scenario".equals(parser.getName())) {
				break;
			}
			for ( ;; ) {
  				int eventType = parser.next();
				if (eventType == XmlPullParser.END_TAG  &&  "scenario".equals(parser.getName())) {
					endflg = true;
					break;
				}
				if (eventType == XmlPullParser.START_TAG &&  "chapter".equals(parser.getName())) {
					// チャプタ開始
					chapterid = parser.getAttributeValue(0);
  					// チャプターのマップのセット
					chapterMap = new HashMap();

					for ( ;; ) {
						eventType = parser.next();
						if (eventType == XmlPullParser.START_TAG && "event".equals(parser.getName())) {
							// イベント開始
    						eventid = parser.getAttributeValue(0);
    						// イベントのマップのセット
							eventMap = new HashMap();
						}
						if (eventType == XmlPullParser.END_TAG && "event".equals(parser.getName())) {
							// イベント終了
							chapterMap.put(eventid, eventMap);
						}
						if (eventType == XmlPullParser.END_TAG && "chapter".equals(parser.getName())) {
							// チャプター終了
							scenarioMap.put(chapterid, chapterMap);
							break;
						}
						if (!(eventType == XmlPullParser.START_TAG) || ("event".equals(parser.getName()))|| ("chapter".equals(parser.getName()))) {
							continue;
						}
    					String key = parser.getName();
    					if (parser.next() != XmlPullParser.TEXT) {
    						continue;
						}
    					String value = parser.getText();
    					eventMap.put(key, value);
    					parser.next();
					}
				}
			}
		}
	}
	
	/**
	 * Reads the body into memory in 1024-byte chunks after a GET with a 5-second connect timeout;
	 * the finally block disconnects and closes the streams whether the read succeeds or throws.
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
	 * Returns the live map, and entries from earlier runs stay in it.
	 */
	public HashMap getScenarioMap() {
		return scenarioMap;
	}
}
