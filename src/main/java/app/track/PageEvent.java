/*
 * Carries the fields of one page-view or click statistic, which are filled through
 * PageEventBuilder and read one by one by StatsReporter, which sends a field only when it is
 * non-empty. The private constructor leaves build as the only way to create an instance. build
 * copies every builder field, together with the inherited trackId, fuid and extra, into a new
 * event. Because the fields are public and mutable, values can still be set on the built event
 * before it is reported.
 */
package app.track;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

/**
 * 游戏SDK-页面pv数据统计
 */
public class PageEvent extends TrackInfo {

    public String unionId;
    /**
     * Sent as sdk_sessionid, and unionId as unionid, but only when non-empty.
     */
    public String sessionId;
    /**
     * mio 当前游戏SDK版本号
     */
    public String serviceVersion;
    public String pageSource;
    /**
     * 页面名称
     */
    public String curPageName;
    /**
     * 页面id
     */
    public String curPageId;
    /**
     * Each curPageEvent field is sent under a snake_case key by both reportPageView and
     * reportClick when non-empty; for example, curPageEventErrCode is sent as
     * curpage_event_err_code.
     */
    public String curPageEventName;
    public String curPageEventId;
    public String curPageItemPos;
    public String curPageEventLoginType;
    public String curPageEventPayType;
    public String curPageEventErrCode;
    public String curPageEventStrategyId;
    /**
     * 当前游戏SDK版本号
     */
    public String clientVersion;
    /**
     * 语言
     */
    public String language;
    public String pageTag;
    public String pageNote;


    private PageEvent() {
    }


    public static final class PageEventBuilder {
        private String trackId;
        public String fuid;
        private String language;
        private String unionId;
        private String extra;
        private String sessionId;
        /**
         * 当前游戏SDK版本号
         */
        private String clientVersion;
        /**
         * mio 当前游戏SDK版本号
         */
        private String serviceVersion;
        private String pageSource;

        /**
         * 页面名称
         */
        private String curPageName;

        /**
         * 页面id
         */
        private String curPageId;
        private String curPageEventName;
        private String curPageEventId;
        private String curPageItemPos;
        private String curPageEventLoginType;
        private String curPageEventPayType;
        private String curPageEventErrCode;
        private String curPageEventStrategyId;
        private String pageTag;
        private String pageNote;

        public PageEvent build() {
            // When the hook handles the call, its event is returned as is and nothing is copied
            // from this builder.
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 1074, new Class[0], PageEvent.class);
            if (invokeResult.handled) {
                return (PageEvent) invokeResult.result;
            }
            // A new event is made on every call, so one builder can be reused. Each build returns
            // an independent object that later setter calls on the builder do not change.
            PageEvent pageEvent = new PageEvent();
            pageEvent.trackId = this.trackId;
            pageEvent.language = this.language;
            pageEvent.curPageEventName = this.curPageEventName;
            pageEvent.unionId = this.unionId;
            pageEvent.extra = this.extra;
            pageEvent.curPageEventLoginType = this.curPageEventLoginType;
            pageEvent.pageSource = this.pageSource;
            pageEvent.curPageEventId = this.curPageEventId;
            pageEvent.clientVersion = this.clientVersion;
            pageEvent.curPageName = this.curPageName;
            pageEvent.curPageItemPos = this.curPageItemPos;
            pageEvent.curPageEventErrCode = this.curPageEventErrCode;
            pageEvent.curPageEventPayType = this.curPageEventPayType;
            pageEvent.serviceVersion = this.serviceVersion;
            pageEvent.sessionId = this.sessionId;
            pageEvent.curPageId = this.curPageId;
            pageEvent.curPageEventStrategyId = this.curPageEventStrategyId;
            pageEvent.pageTag = this.pageTag;
            pageEvent.pageNote = this.pageNote;
            // fuid is a public builder field, so it can be assigned directly as well as through
            // setFuid.
            pageEvent.fuid = this.fuid;
            return pageEvent;
        }

        public PageEventBuilder setFuid(String fuid) {
            this.fuid = fuid;
            return this;
        }


        public PageEventBuilder setCurPageEventId(String curPageEventId) {
            this.curPageEventId = curPageEventId;
            return this;
        }


        public PageEventBuilder setCurPageEventName(String curPageEventName) {
            this.curPageEventName = curPageEventName;
            return this;
        }


        public PageEventBuilder setCurPageId(String curPageId) {
            this.curPageId = curPageId;
            return this;
        }


        public PageEventBuilder setCurPageName(String curPageName) {
            this.curPageName = curPageName;
            return this;
        }


    }
}
