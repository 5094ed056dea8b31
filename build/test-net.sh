#!/usr/bin/env bash
# Test setting (run by Maven before the tests): the device check reads the hardware MAC of an
# eth*/wlan* interface and refuses locally administered ones, which is all that containers have.
# A veth pair with a fixed, universally administered address stands in for a TV's network card.
# Without root (or without veth support) it does nothing.
ip link show eth9 >/dev/null 2>&1 && exit 0
ip link add eth9 type veth peer name veth9 2>/dev/null || exit 0
ip link set eth9 address 00:16:3e:12:34:56 2>/dev/null || true
exit 0
