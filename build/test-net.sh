#!/usr/bin/env bash
# Test setting (run by Maven before the tests): the device check reads the hardware MAC of an
# eth*/wlan* interface and refuses locally administered ones, which is all that containers have.
# A veth pair with a fixed, universally administered address stands in for a TV's network card;
# brought up, it gets an IPv6 link-local address, so the JVM lists it. Nothing is sent over it.
# Without root (or without veth support) it does nothing.
if ! ip link show eth9 >/dev/null 2>&1; then
  ip link add eth9 type veth peer name veth9 2>/dev/null || exit 0
  ip link set eth9 address 00:16:3e:12:34:56 2>/dev/null || true
fi
ip link set veth9 up 2>/dev/null || true
ip link set eth9 up 2>/dev/null || true
for _ in 1 2 3 4 5 6 7 8 9 10; do
  ip -6 addr show dev eth9 2>/dev/null | grep -q fe80 && break
  sleep 0.5
done
exit 0
