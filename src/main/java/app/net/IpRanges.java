package app.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class IpRanges {

    public static final class Range {
        public final int start;
        public final int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Parallel to ends. After a load, starts is in ascending unsigned order, and each range ends
     * at least one address before the next one starts.
     */
    public volatile int[] starts = new int[0];
    public volatile int[] ends = new int[0];

    public boolean contains(final int ip) {
        // Both arrays are read under the lock that load replaces them under, so they are a pair.
        final int[] localStarts, localEnds;
        synchronized (this) {
            localStarts = this.starts;
            localEnds = this.ends;
        }
        final int n = localStarts.length;
        if (n == 0) {
            return false;
        }
        // Finds the last range whose start is at or below ip; because ranges are sorted and
        // disjoint, only that range can hold ip.
        int lo = 0, hi = n - 1;
        int idx = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int s = localStarts[mid];
            if (compareUnsigned(s, ip) <= 0) {
                idx = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        if (idx < 0) {
            return false;
        }
        return compareUnsigned(ip, localEnds[idx]) <= 0;
    }

    public void load(final byte[] raw) throws IOException {
        java.util.Objects.requireNonNull(raw, "bytes");
        loadStream(new java.io.ByteArrayInputStream(raw));
    }

    public void loadStream(final InputStream is) throws IOException {
        java.util.Objects.requireNonNull(is, "input stream");

        final List<Range> list = new ArrayList<>(16 * 1024);
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = stripComment(line).trim();
                if (line.isEmpty()) {
                    continue;
                }
                // A malformed line throws IllegalArgumentException here, before the arrays are
                // replaced, so the previously loaded ranges stay in effect.
                int[] se = parseCidr(line);
                list.add(new Range(se[0], se[1]));
            }
        }

        // Input with no ranges clears the set, so contains then returns false for every address.
        if (list.isEmpty()) {
            synchronized (this) {
                starts = new int[0];
                ends = new int[0];
            }
            return;
        }
        list.sort(IpRanges::compareRanges);
        final List<Range> merged = new ArrayList<>(list.size());
        int curStart = list.get(0).start;
        int curEnd = list.get(0).end;
        for (int i = 1; i < list.size(); i++) {
            int s = list.get(i).start;
            int e = list.get(i).end;
            long curEndU = toUnsignedLong(curEnd);
            long nextStartU = toUnsignedLong(s);
            if (nextStartU > curEndU + 1L) {
                merged.add(new Range(curStart, curEnd));
                curStart = s;
                curEnd = e;
            } else if (compareUnsigned(e, curEnd) > 0) {
                curEnd = e;
            }
        }
        merged.add(new Range(curStart, curEnd));
        final int[] ns = new int[merged.size()];
        final int[] ne = new int[merged.size()];
        for (int i = 0; i < merged.size(); i++) {
            ns[i] = merged.get(i).start;
            ne[i] = merged.get(i).end;
        }
        synchronized (this) {
            this.starts = ns;
            this.ends = ne;
        }
    }

    public static int compareUnsigned(final int a, final int b) {
        // Flipping the sign bit maps unsigned order onto signed order: 0xFFFFFFFF becomes
        // 0x7FFFFFFF, the largest, and 0 becomes Integer.MIN_VALUE, the smallest.
        int ax = a ^ 0x8000_0000;
        int bx = b ^ 0x8000_0000;
        return Integer.compare(ax, bx);
    }

    public static int compareRanges(final Range r1, final Range r2) {
        int c = compareUnsigned(r1.start, r2.start);
        return c != 0 ? c : compareUnsigned(r1.end, r2.end);
    }

    public static int[] parseCidr(final String cidr) {
        int slash = cidr.indexOf('/');
        // At least one character is required on each side of the slash. Only the first slash
        // splits, so a second one stays in the prefix text and fails parsing.
        if (slash <= 0 || slash == cidr.length() - 1) {
            throw new IllegalArgumentException("Invalid CIDR: " + cidr);
        }
        String ipStr = cidr.substring(0, slash).trim();
        String prefixStr = cidr.substring(slash + 1).trim();
        int prefix;
        try {
            prefix = Integer.parseInt(prefixStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid prefix in CIDR: " + cidr, e);
        }
        if (prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("Prefix out of range (0..32): " + cidr);
        }
        final int ip = parseIpv4(ipStr);
        final long ipU = toUnsignedLong(ip);
        final long mask;
        if (prefix == 0) {
            mask = 0L;
        } else {
            // Example: prefix 24 gives 0xFFFFFFFF << 8, which is 0xFFFFFF00 after masking to 32
            // bits.
            mask = (0xFFFF_FFFFL << (32 - prefix)) & 0xFFFF_FFFFL;
        }
        final long start = ipU & mask;
        final long end = start | ((~mask) & 0xFFFF_FFFFL);
        return new int[]{(int) start, (int) end};
    }

    /**
     * Exactly four dot-separated parts are required, and an empty part or one above 255 is
     * rejected. Parsing stops at the first space or tab, after which only whitespace may follow.
     */
    public static int parseIpv4(String s) {
        if (s == null) {
            throw new IllegalArgumentException("null ip");
        }
        int n = s.length();
        int i = 0;

        int num = 0;
        int part = 0;
        int val = 0;
        int digits = 0;
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits++;
                val = val * 10 + (c - '0');
                // The limit is checked after each digit, so an over-long part fails as soon as it
                // passes 255; leading zeros are accepted, so 010 reads as 10.
                if (val > 255) {
                    throw new IllegalArgumentException("Invalid IPv4: " + s);
                }
            } else if (c == '.') {
                if (digits == 0) {
                    throw new IllegalArgumentException("Invalid IPv4: " + s);
                }
                digits = 0;
                num = (num << 8) | val;
                part++;
                if (part > 3) {
                    throw new IllegalArgumentException("Invalid IPv4: " + s);
                }
                val = 0;
            } else if (c == ' ' || c == '\t') {
                // The scan restarts at the space itself. Any non-blank character after it fails
                // the parse, and break then leaves the outer loop.
                for (; i < n; i++) {
                    char cc = s.charAt(i);
                    if (cc == ' ' || cc == '\t') continue;
                    throw new IllegalArgumentException("Invalid IPv4: " + s);
                }
                break;
            } else {
                throw new IllegalArgumentException("Invalid IPv4: " + s);
            }
        }
        if (part != 3 || digits == 0) {
            throw new IllegalArgumentException("Invalid IPv4: " + s);
        }
        num = (num << 8) | val;
        return num;
    }

    public static String stripComment(String line) {
        int idx = line.indexOf('#');
        return (idx >= 0) ? line.substring(0, idx) : line;
    }

    public static long toUnsignedLong(int v) {
        return ((long) v) & 0xFFFF_FFFFL;
    }
}
