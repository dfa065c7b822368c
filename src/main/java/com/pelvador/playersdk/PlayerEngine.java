/*
 * Runs one player session against remote services. init stores the stream id, token and context,
 * then getVideoInfo posts them to the record-info endpoint, and the returned status picks a mode:
 * 0 (live) reports success and opens a socket.io connection whose "flashMsg" events become
 * page-image URLs for the DocChangeListener, while 1 (playback) downloads and parses a document
 * file on a worker thread and keeps its cuepoints for position lookups. initChat must be called
 * after success; it starts long polling in live mode or builds the chat list in playback mode.
 * sendMessage posts chat through the chat server, and onActivityDestory closes both connections.
 */
package com.pelvador.playersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelvador.playersdk.callback.ChatReceiveListener;
import com.pelvador.playersdk.callback.DocChangeListener;
import com.pelvador.playersdk.callback.InitEngineCallback;
import com.pelvador.playersdk.domain.DocumentDetail;
import com.pelvador.playersdk.domain.DocumentInfo;
import com.pelvador.playersdk.domain.EventInfo;
import com.pelvador.playersdk.domain.MessageInfo;
import com.pelvador.playersdk.domain.UserInfo;
import com.pelvador.playersdk.domain.VideoInfo;
import com.pelvador.playersdk.parser.MyParser;
import com.pelvador.playersdk.parser.MyResponseEntity;
import com.pelvador.playersdk.util.LongPolling;
import com.pelvador.playersdk.util.SDKPathUtil;
import com.pelvador.playersdk.util.SysUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerEngine {
    private String streamid = "";
    private String token = "";
    private Context context = null;
    /**
     * Resolved once, when the class loads: the "player.domain" system property or the default
     * host, followed by the fixed API path.
     */
    private static final String videoReqUrl = System.getProperty("player.domain", "http://e.player.example") + "/api/playerapi/v1/attendee/recordinfo";// 获取视频信息

    private String localDocPath = "";// 本地缓存文档路径
    private VideoInfo videoInfo = null;
    private DocumentInfo docInfo = null;
    /**
     * Filled only in playback mode by initDoc with the "flashMsg" cuepoints, in file order; it
     * stays null if the cuepoint list is empty.
     */
    private List<EventInfo> documents = null;// 文档数组
    /**
     * Filled only in playback mode by initChat with the "msg" cuepoints; it stays null until then.
     */
    private List<EventInfo> chats = null;// 聊天数组
    private String videoUrl = "";
    /**
     * Set to true for status 0 (live) and false for status 1 (playback) when the video info is
     * parsed.
     */
    private boolean isDirect = false;
    private DocChangeListener onDocChangeListener;
    private ChatReceiveListener onChatReceiveListener;

    public DocChangeListener getOnDocChangeListener() {
        return onDocChangeListener;
    }

    public void setOnDocChangeListener(DocChangeListener onDocChangeListener) {
        this.onDocChangeListener = onDocChangeListener;
    }

    public ChatReceiveListener getOnChatReceiveListener() {
        return onChatReceiveListener;
    }

    public void setOnChatReceiveListener(
            ChatReceiveListener onChatReceiveListener) {
        this.onChatReceiveListener = onChatReceiveListener;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean isDirect) {
        this.isDirect = isDirect;
    }

    /**
     * Must run before getVideoInfo, sendMessage or initChat, since they read these fields; the
     * context is handed on to the long-polling client.
     */
    public void init(String streamid, String token, Context context) {
        this.streamid = streamid;
        this.token = token;
        this.context = context;
    }

    /*
     * 初始化，根据streamid和token获取video的相关信息
     */
    public void getVideoInfo(final InitEngineCallback callback) {
        RequestParams params = new RequestParams();
        params.put("streamid", streamid);
        params.put("token", token);
        request(videoReqUrl, params, callback);
    }

    /*
     * 请求视频信息
     */
    private void request(String url, RequestParams param,
                         final InitEngineCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Requests that get no answer within 30 seconds end in onFailure, which reports through
        // callback.onInitFail.
        client.setTimeout(30000);
        client.post(url, param, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // An HTTP success can still end in onInitFail if the body's state flag is false or
                // the status is unknown.
                parserVideoInfo(responseString, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                callback.onInitFail(responseString);
            }
        });
    }

    /*
     * 解析视频信息
     */
    private void parserVideoInfo(String msg, InitEngineCallback callback) {
        MyParser<VideoInfo> parser = new MyParser<VideoInfo>();
        MyResponseEntity<VideoInfo> responseEntity = parser.parserDomain(msg,
                VideoInfo.class);
        // A false state reports the whole raw response text as the failure message.
        if (responseEntity.getState()) {
            videoInfo = responseEntity.getSingleDomain();
            // Only the first entry of videourl is used, so the list must hold at least one URL.
            setVideoUrl(videoInfo.videourl.get(0));
            switch (videoInfo.status) {
                case 0:
                    isDirect = true;
                    // In live mode success is reported before initDoc connects the socket, so a
                    // DocChangeListener set inside the callback is already in place for the first
                    // event.
                    callback.onInitSuccess(this);
                    initDoc();
                    break;
                case 1:
                    isDirect = false;
                    // In playback mode success is reported only after the document file has been
                    // downloaded and parsed.
                    delVideo(callback);
                    break;
                default:
                    callback.onInitFail(msg);
                    break;
            }
        } else {
            callback.onInitFail(msg);
        }
    }

    /**
     * 加载并处理回放数据
     */
    private void delVideo(final InitEngineCallback callback) {
        // With no video info nothing happens, and the callback is not called.
        if (videoInfo != null) {
            String fileName = SDKPathUtil.getFileName(videoInfo.docurl);
            // The cache file is named after the last part of docurl, and any earlier copy is
            // deleted so an old file is never parsed.
            localDocPath = SDKPathUtil.getCacheDir() + File.separator + fileName;
            File docFile = new File(localDocPath);
            if (docFile.exists()) {
                docFile.delete();
            }
            // The download runs on its own thread because the HttpClient call blocks, so
            // onInitSuccess and onInitFail are called on this worker thread, not the UI thread.
            new Thread() {
                @Override
                public void run() {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet reqGet = new HttpGet(videoInfo.docurl);
                    try {
                        HttpResponse response = client.execute(reqGet);
                        StatusLine statusLine = response.getStatusLine();
                        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                            FileOutputStream fos = new FileOutputStream(
                                    localDocPath);
                            InputStream inputStream = response.getEntity()
                                    .getContent();
                            // Copies the response body in 1 KB chunks until read returns -1 at end
                            // of stream.
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                            fos.close();
                            // Reads the file back from localDocPath; a null result means a read or
                            // JSON error.
                            docInfo = readFile();
                            if (docInfo != null) {
                                // initDoc runs before onInitSuccess so the document list is
                                // already built when the caller is told of success.
                                initDoc();
                                callback.onInitSuccess(PlayerEngine.this);
                            } else {
                                callback.onInitFail("解析文档失败！");
                            }
                        } else {
                            callback.onInitFail(statusLine.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onInitFail(e.getMessage());
                    } finally {
                        // Runs on every path, success, bad status or exception, to release the
                        // client's connections.
                        client.getConnectionManager().shutdown();
                    }

                }
            }.start();
        }
    }

    /**
     * 解析文档
     */
    private DocumentInfo readFile() {
        // Returns null when the file is missing or any read or parse step throws, and delVideo
        // treats that as a failure.
        DocumentInfo doc = null;
        try {
            String encoding = "utf-8";
            File file = new File(localDocPath);
            if (file.isFile() && file.exists()) {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), encoding);
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                StringBuffer sb = new StringBuffer();
                // readLine drops line breaks, so the lines are joined with nothing between them
                // before parsing.
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    sb.append(lineTxt);
                }
                read.close();
                doc = parserFile(sb.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * 解析文档内容
     *
     * @param fileText
     */
    private DocumentInfo parserFile(String fileText) {
        // 去掉 UTF-8 BOM
        if (fileText != null && fileText.startsWith("\uFEFF")) {
            // Removes the byte-order mark so the JSON text starts at its first real character.
            fileText = fileText.substring(1);
        }
        DocumentInfo doc = null;
        try {
            // Parse errors are printed and swallowed, leaving doc null.
            doc = JSON.parseObject(fileText, DocumentInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    /*
     * 初始化文档信息
     */
    private void initDoc() {
        if (videoInfo != null) {
            switch (videoInfo.status) {
                case 0:
                    delSocket();
                    break;

                case 1:
                    // docInfo is set only by the playback download, which is the only path that
                    // calls this branch.
                    List<EventInfo> eventinfo = docInfo.cuepoint;
                    if (eventinfo != null && eventinfo.size() > 0) {
                        documents = new ArrayList<EventInfo>();
                        for (int i = 0; i < eventinfo.size(); i++) {
                            // Keeps only document-change events; the file order is kept, and
                            // getDocUrl relies on it rising by created_at.
                            if (eventinfo.get(i).event.equals("flashMsg")) {
                                documents.add(eventinfo.get(i));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 点播根据当前播放位置显示文档内容
     */
    public String getDocUrl(long currentpos) {
        // Picks the last flashMsg cuepoint whose created_at is strictly less than currentpos. With
        // created_at 0, 5000, 12000 and currentpos 7000 the loop stops at 12000 with index 1; with
        // currentpos 0 no entry qualifies and index 0 is used.
        SysUtil.print("changePage---------------------->" + currentpos);
        if (documents != null && documents.size() > 0 && videoInfo != null) {
            int docIndex = 0;
            for (int i = 0; i < documents.size(); i++) {
                if (documents.get(i).created_at < currentpos) {
                    docIndex = i;
                } else {
                    break;
                }
            }
            String filetext = documents.get(docIndex).content;
            try {
                DocumentDetail detail = JSON.parseObject(filetext,
                        DocumentDetail.class);
                // Builds host/doc/page.jpg from SDKConstants.imgUrlFormat; page must be an integer
                // for %d, so host "h", doc "d1" and page 3 give "h/d1/3.jpg".
                return String.format(SDKConstants.imgUrlFormat, videoInfo.host,
                        detail.doc, detail.page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned when there are no documents, no video info, or the cuepoint content fails to
        // parse.
        return "";
    }

    /**
     * 直播文档服务
     */
    private Socket mSocket;

    private void delSocket() {
        if (videoInfo != null) {
            try {
                IO.Options options = new IO.Options();
                // The token travels as a query parameter on the connection URL, and forceNew opens
                // a fresh connection instead of sharing an existing one.
                options.query = "token=" + token;
                options.transports = new String[]{"websocket", "polling"};
                options.forceNew = true;
                mSocket = IO.socket(videoInfo.msgserver, options);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // The handler is registered before connect so no early "flashMsg" event is missed.
            mSocket.on("flashMsg", onFlashMsg);
            mSocket.connect();
        }
    }

    private Emitter.Listener onFlashMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The first event argument is expected to be a JSON string describing the document and
            // page.
            String dataStr = (String) args[0];
            SysUtil.print("data------------->" + dataStr.toString());
            DocumentDetail detail = JSON.parseObject(dataStr,
                    DocumentDetail.class);
            // The listener is read when each event arrives, so it can be set or replaced after
            // connecting.
            if (onDocChangeListener != null) {
                onDocChangeListener.onDocChanged(String.format(
                        SDKConstants.imgUrlFormat, videoInfo.host, detail.doc,
                        detail.page));
            }
        }
    };

    /*
     * 初始化聊天
     */
    public void initChat() {
        // Call only after onInitSuccess: live mode (0) starts long polling, and playback mode (1)
        // builds the chat list from the downloaded cuepoints.
        if (videoInfo != null) {
            switch (videoInfo.status) {
                case 0:
                    delPolling();
                    break;

                case 1:
                    List<EventInfo> eventinfo = docInfo.cuepoint;
                    if (eventinfo != null && eventinfo.size() > 0) {
                        chats = new ArrayList<EventInfo>();
                        for (int i = 0; i < eventinfo.size(); i++) {
                            if (eventinfo.get(i).event.equals("msg")) {
                                chats.add(eventinfo.get(i));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private LongPolling longPolling = null;

    private void delPolling() {
        // Long polling uses the chat server's "/lp/" path, and the stream id is passed to the
        // poller.
        String url = videoInfo.chatserver + "/lp/";
        longPolling = new LongPolling(context, url, streamid,
                new LongPolling.OnMessageListener() {
                    @Override
                    public void onMessage(String response) {
                        super.onMessage(response);
                    }

                    @Override
                    public void onMessage(JSONObject response) {

                        super.onMessage(response);
                        // The "text" field holds URL-encoded JSON; it is decoded with the platform
                        // default charset before parsing.
                        String dataStr = response.optString("text");
                        MessageInfo msg = null;
                        try {
                            msg = JSON.parseObject(URLDecoder.decode(dataStr),
                                    MessageInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Messages that fail to decode or parse are dropped without notifying the
                        // listener.
                        if (msg != null && onChatReceiveListener != null) {
                            onChatReceiveListener.OnChatReceived(msg);
                        }
                    }

                    @Override
                    public void onMessage(JSONArray response) {
                        super.onMessage(response);
                    }
                });
        longPolling.connect();
    }

    /**
     * Returns null, not an empty list, when there are no chat cuepoints; otherwise it builds a new
     * list each call, copying each event's fields and using updated_at as the message time.
     */
    public ArrayList<MessageInfo> getMessageList() {
        ArrayList<MessageInfo> messageList = null;
        if (chats != null && chats.size() > 0) {
            messageList = new ArrayList<MessageInfo>();
            for (int i = 0; i < chats.size(); i++) {
                MessageInfo msgInfo = new MessageInfo();
                EventInfo msgEvent = chats.get(i);
                msgInfo.data = msgEvent.content;
                msgInfo.event = msgEvent.event;
                msgInfo.room = msgEvent.room;
                msgInfo.time = msgEvent.updated_at;
                msgInfo.user_id = msgEvent.user_id;
                msgInfo.user_name = msgEvent.user_name;
                messageList.add(msgInfo);
            }
        }
        return messageList;
    }

    /*
     * 注销销毁资源
     */
    public void onActivityDestory() {
        // The socket is disconnected, its handler removed, and then closed; longPolling is set to
        // null so a second call skips it.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off("flashMsg", onFlashMsg);
            mSocket.close();
        }
        if (longPolling != null) {
            longPolling.disconnect();
            longPolling = null;
        }
    }

    /**
     * Wraps the text and avatar as JSON, posts it as a "msg" event with the token to the chat
     * server's pub.php, and needs video info to have loaded first.
     */
    public void sendMessage(String msg, String avatar, final Handler handler,
                            final int what) {
        UserInfo userInfo = new UserInfo();
        userInfo.avatar = avatar;
        userInfo.text = msg;
        String data = JSON.toJSONString(userInfo);
        RequestParams param = new RequestParams();
        param.put("event", "msg");
        param.put("token", token);
        param.put("data", data);
        String url = videoInfo.chatserver + "/pub.php";
        request(url, param, handler, what);
    }

    private void request(String url, RequestParams param, final Handler handler,
                         final int what) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.post(url, param, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // The raw response text goes to the handler as obj with the caller's what code.
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = responseString;
                handler.sendMessage(msg);
            }

            // Failures send nothing to the handler, so the caller gets no message when the post
            // fails.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

            }
        });
    }

}
