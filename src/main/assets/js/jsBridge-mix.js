// The page side of the app bridge: pages send messages, the app fetches them and sends events back.
(function () {
    if (window.JsBridge) {
        return;
    }
    var queue = [];
    var handlers = {};
    var frame = null;

    function navigate(url) {
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.documentElement.appendChild(frame);
        }
        frame.src = url;
    }

    window.JsBridge = {
        _init: function (config) {
            this.config = config;
        },
        send: function (message) {
            queue.push(typeof message === 'string' ? message : JSON.stringify(message));
            navigate('migamecenter://dispatch_message/');
        },
        on: function (eventId, handler) {
            handlers[eventId] = handler;
        },
        _fetchQueue: function () {
            var payload = encodeURIComponent(JSON.stringify(queue));
            queue = [];
            navigate('migamecenter://private/setresult/SCENE_FETCHQUEUE&' + payload);
        },
        _handleMessageFromClient: function (base64) {
            var message = JSON.parse(decodeURIComponent(escape(atob(base64))));
            var handler = handlers[message.__event_id];
            if (handler) {
                handler(message);
            }
        }
    };
})();
