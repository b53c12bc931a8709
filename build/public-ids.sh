#!/usr/bin/env bash
# Pins every resource in res/ to the id that R.java gives it: writes public.xml (and the id declarations
# that pinning ids needs) into an extra resource folder that aapt reads beside res/.
# usage: public-ids.sh R.java RES_DIR OUT_VALUES_DIR
set -euo pipefail
rjava=$1 res=$2 out=$3
mkdir -p "$out"
# type<TAB>name<TAB>id of every R.java entry (styleable left out: it holds no resources)
ids=$(awk '/public static final class/ {type=$5}
  type != "styleable" && /public static final int/ {
    split($5, kv, "="); sub(/;.*/, "", kv[2]); print type "\t" kv[1] "\t" kv[2] }' "$rjava")
# type<TAB>name of every resource res/ holds
held() {
  for dir in "$res"/*/; do
    type=$(basename "$dir"); type=${type%%-*}
    [ "$type" = values ] && continue
    for f in "$dir"*; do [ -f "$f" ] && { n=$(basename "$f"); printf '%s\t%s\n' "$type" "${n%%.*}"; }; done
  done
  cat "$res"/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -oE '<(string|color|dimen|integer|bool|style|string-array|integer-array|array|attr|item type="[a-z]+")[^>]* name="[^":]+"' \
    | sed -E 's/^<(string-array|integer-array)/<array/; s/^<item type="([a-z]+)"/<\1/' \
    | sed -E 's/^<([a-z]+)[^>]* name="([^"]+)"$/\1\t\2/'
}
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  printf '%s\n' "$ids" | awk -F'\t' '$1 == "id" {printf "    <item type=\"id\" name=\"%s\"/>\n", $2}'
  held | sort -u | awk -F'\t' -v ids="$ids" 'BEGIN {
      n = split(ids, rows, "\n"); for (i = 1; i <= n; i++) { split(rows[i], c, "\t"); r[c[1] "\t" c[2]] = c[3] } }
    $1 != "id" { k = $1 "\t" $2; gsub(/\./, "_", k); if (k in r) printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, r[k] }'
  printf '%s\n' "$ids" | awk -F'\t' '$1 == "id" {printf "    <public type=\"id\" name=\"%s\" id=\"%s\"/>\n", $2, $3}'
  echo '</resources>'
} > "$out/public.xml"
