/*
 * Checks message text against an account's SMS templates held in a Redis hash, and reads
 * per-account audit settings from the account's user hash. setAppTemplate writes the templates,
 * and isInAppTemplate matches against them by turning each one into a regular expression.
 */
package com.caltetec.sms.redis.service;

import com.caltetec.sms.common.utils.Helper;
import com.caltetec.sms.common.utils.StringTools;
import com.caltetec.sms.redis.RedisKeyDefine;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class TemplateService {

    @Autowired
    private RedisTemplate<String, String> redis;

    /**
     * Returns true for the first template whose pattern matches the whole content, and false when
     * the hash is empty, none match, or anything throws.
     */
    public boolean isInAppTemplate(String account, String message) {
        try {
            final String key = String.format(RedisKeyDefine.USER_TEMPLATE_KEY, account);
            Map<Object, Object> map = redis.opsForHash().entries(key);
            Iterator<Map.Entry<Object, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, Object> e = iterator.next();
                String template = (String) e.getValue();
                boolean hasSignature = StringTools.hasSignature(template);
                String content = message;
                // When StringTools.hasSignature reports no signature in the template, the message
                // goes through StringTools.removeSignature first, so the template is compared with
                // the text alone.
                if (hasSignature == false) {
                    content = StringTools.removeSignature(message);
                }
                // Escape regex metacharacters, then turn runs of '@' into bounded wildcards
                String pat = template.replace("\\", "\\\\").replace("+", "\\+").replace(".", "\\.").replace("*", "\\*").replace("?", "\\?").replace("(", "\\(")
                        .replace(")", "\\)").replace("-", "\\-").replace("[", "\\[").replace("]", "\\]").replace("|", "\\|").replace("^", "\\^").replace("$", "\\$")
                        .replace("{", "\\{").replace("}", "\\}").replaceAll("@@@@@@", "(.){0,120}").replaceAll("@@@@@", "(.){0,100}")
                        .replaceAll("@@@@", "(.){0,80}").replaceAll("@@@", "(.){0,60}").replaceAll("@@", "(.){0,40}")
                        .replaceAll("@", "(.){0,20}");
                // The '@' runs are replaced longest first, so '@@' becomes one 40-character
                // wildcard rather than two of 20, and seven '@' give a 120 wildcard followed by a
                // 20 one. For example, 'code:@' becomes 'code:(.){0,20}' and matches
                // 'code:123456'. Pattern.matches requires the entire content to match.
                if (Pattern.matches(pat, content)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setAppTemplate(String account, Map<String, String> spTemplateMap) {

        String key = String.format(RedisKeyDefine.USER_TEMPLATE_KEY, account);

        // putAll adds or overwrites fields but keeps existing fields that are absent from the map.
        redis.opsForHash().putAll(key, spTemplateMap);

    }

    public int getAuditSize(String account) {

        String spKey = String.format(RedisKeyDefine.USER_KEY, account);

        String spAuditNumber = (String) redis.opsForHash().get(spKey, "spAuditNumber");

        // 1 is passed to Helper.getIntValue as the fallback value.
        return Helper.getIntValue(spAuditNumber, 1);

    }

    public boolean isAuditTemplate(String account) {

        String spKey = String.format(RedisKeyDefine.USER_KEY, account);

        String isTemplateSend = (String) redis.opsForHash().get(spKey, "isTemplateSend");

        // Template auditing is on when the isTemplateSend field resolves to 1, and 1 is also the
        // fallback.
        return Helper.getIntValue(isTemplateSend, 1) == 1;
    }
}
