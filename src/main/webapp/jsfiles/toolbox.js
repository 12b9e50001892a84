// Toolbox page scripts, called from the links and buttons the tags write.

// Opens url in a new browser window.
function launchNew(url) {
    window.open(url, "_blank");
}

// Returns to the previous page.
function goBack() {
    history.back();
}

// Goes to url in this window (used by buttons that act as links).
function buttonLink(url) {
    window.location.href = url;
}
