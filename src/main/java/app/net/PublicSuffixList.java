/*
 * Decides whether a domain name matches a loaded rule list. load can pass the raw bytes through a
 * Transformer first. parseRules then reads UTF-8 lines, drops comments and blanks via parseLine,
 * lowercases each rule, sorts it into an exact-name set or a suffix set, and atomically replaces
 * the current Rules. isCnDomain accepts any name ending in .cn outright. Otherwise it tests the
 * registrable domain and each longer name from splitDomainLevels against those sets.
 */
package app.net;

import android.text.TextUtils;

import com.google.common.net.InternetDomainName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class PublicSuffixList {

    /**
     * parseRules replaces this whole, so readers in matchesRule see either the old sets or the new
     * ones, never a mix. It starts empty, so nothing matches before a load.
     */
    public final AtomicReference<Rules> rules = new AtomicReference<>(
            new Rules(Collections.emptySet(), Collections.emptySet())
    );

    public final class Rules {
        public final Set<String> exactDomains;
        public final Set<String> suffixDomains;

        public Rules(Set<String> exactDomains, Set<String> suffixDomains) {
            this.exactDomains = Collections.unmodifiableSet(exactDomains);
            this.suffixDomains = Collections.unmodifiableSet(suffixDomains);
        }
    }

    /**
     * Example: a.b.example.com gives example.com, b.example.com and a.b.example.com, in that
     * order, the first being the top private domain. Any exception, such as from an invalid name,
     * yields an empty list.
     */
    public static List<String> splitDomainLevels(String domainname) {
        List<String> list = new ArrayList<>();
        try {
            final InternetDomainName domain = InternetDomainName.from(domainname);
            final InternetDomainName core = domain.topPrivateDomain();
            list.add(core.toString());
            List<String> allParts = domain.parts();
            int allPartsSize = allParts.size();
            int taiSize = core.parts().size();
            for (int k = taiSize; k < allPartsSize; k++) {
                list.add(String.join(".", allParts.subList(allPartsSize - (k + 1), allPartsSize)));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public void load(byte[] raw, Transformer t) throws IOException {
        Objects.requireNonNull(raw, "raw");
        // A null transformer means the bytes are parsed as given.
        byte[] data = (t != null) ? t.transform(raw) : raw;
        parseRules(data);
    }

    public final void parseRules(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.UTF_8);

        Set<String> exactDomains = new HashSet<>();
        Set<String> suffixDomains = new HashSet<>();
        try (BufferedReader br = new BufferedReader(new StringReader(text))) {
            String line;
            while ((line = br.readLine()) != null) {
                line = parseLine(line);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                line = line.toLowerCase(Locale.ROOT);
                // A trailing dot is dropped so that rules line up with names, which isCnDomain
                // strips the same way.
                if (line.endsWith(".")) {
                    line = line.substring(0, line.length() - 1);
                }
                if (line.startsWith("*.")) {
                    // *.example.com
                    String suffix = line.substring(1);  // .example.com
                    // Keeping the leading dot means that under endsWith the rule matches only
                    // subdomains, not example.com itself.
                    suffixDomains.add(suffix);
                } else if (line.startsWith(".")) {
                    // .example.com
                    suffixDomains.add(line);
                } else {
                    // example.com
                    exactDomains.add(line);
                }
            }
        }
        rules.set(new Rules(exactDomains, suffixDomains));
    }

    public final boolean matchesRule(String domain) {
        Rules r = rules.get();
        // 先精确匹配
        if (r.exactDomains.contains(domain)) {
            return true;
        }
        // 再走后缀
        for (String suffix : r.suffixDomains) {
            if (domain.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCnDomain(String domainname) {
        if (domainname == null || domainname.isEmpty()) {
            return false;
        }
        domainname = domainname.toLowerCase(Locale.ROOT);
        if (domainname.endsWith(".")) {
            domainname = domainname.substring(0, domainname.length() - 1);
        }
        if (domainname.endsWith(".cn")) {
            return true;
        }
        // Unparseable names give an empty list here, so they can match only through the .cn test
        // above.
        List<String> list = splitDomainLevels(domainname);
        for (String domain : list) {
            if (matchesRule(domain)) {
                return true;
            }
        }
        return false;
    }

    public final String parseLine(String line) {
        if (line == null) {
            return null;
        }
        String s = line.trim();
        if (s.isEmpty()) {
            return null;
        }
        // 只忽略注释，"@" 开头的规则保留
        if (s.startsWith("#") || s.startsWith("//")) {
            return null;
        }
        // An inline '#' or '//' cuts off the rest of the line, e.g. "example.com # note" becomes
        // example.com.
        int idx = s.indexOf('#');
        if (idx >= 0) {
            s = s.substring(0, idx).trim();
        }
        idx = s.indexOf("//");
        if (idx == 0) {
            return null;
        } else if (idx > 0) {
            s = s.substring(0, idx).trim();
        }
        return s.isEmpty() ? null : s;
    }
}
