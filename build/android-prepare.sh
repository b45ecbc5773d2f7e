#!/usr/bin/env bash
# Unpacks the library AARs and the pull-to-refresh apklib that Maven copied into target/, puts their
# classes into target/classes (javac and the tests read them there), and runs Debian's aapt once to make R
# for the app and every library with resources, plus target/app.ap_ (the resource table Robolectric reads).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/apklib $T/generated-sources/r
mkdir -p $T/aar $T/apklib $T/classes $T/test-classes $T/generated-sources/r
# unzip exits 11 when an -x pattern matches nothing, which is not an error here.
unpack() { unzip -q -o "$@" || [ $? -eq 11 ]; }
res_args=()
packages=()
for f in $T/aar-files/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unpack "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# androidx.test:monitor, which Robolectric needs on the test class path.
for f in $T/test-aar-files/*.aar; do
    unzip -q -o -p "$f" classes.jar > $T/monitor.jar
    unpack $T/monitor.jar -d $T/test-classes -x 'META-INF/*'
done
# The app holds its own PullToRefreshGridView (over GridViewWithHeaderAndFooter) in the library's place.
for f in $T/aar-files/*.apklib; do
    unpack "$f" -d $T/apklib -x 'src/com/handmark/pulltorefresh/library/PullToRefreshGridView.java'
    # The app starts its first loads with setRefreshing(true) and relies on it calling the refresh listener,
    # as the library's later sources do; the served 2.1.1 only calls it on a touch release.
    sed -i 's/^\t\t\tsetState(State.MANUAL_REFRESHING, doScroll);$/&\n\t\t\tif (null != mOnRefreshListener) {\n\t\t\t\tmOnRefreshListener.onRefresh(this);\n\t\t\t}/' \
        $T/apklib/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java
    res_args+=(-S $T/apklib/res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/apklib/AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/app.ap_
