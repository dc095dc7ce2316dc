// Tells the reader when audio or video starts playing inside the page (not in the external
// player), so that the reader can pause it when the page is left: the message is
// {"type": "internal-play"}, posted through the page's postMessage, which the engine relays.
(function () {
    document.addEventListener("play", function (event) {
        var media = event.target;
        if (_PUBLUS_READER.externalPlayerMedia.indexOf(media.currentSrc) >= 0) {
            return;
        }
        window.postMessage(JSON.stringify({ type: "internal-play" }), "*");
    }, true);
})();
