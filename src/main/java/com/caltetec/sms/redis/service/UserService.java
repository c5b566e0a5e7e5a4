/*
 * Redis-backed lookups and counters for SMS accounts. Each SP account keeps a hash under USER_KEY
 * holding settings, the "unsend" balance and "sendcount", while a big-account hash under
 * BIGUSER_KEY holds credentials and maps signatures to SP accounts, which findBySignature resolves
 * in two steps. Sets hold per-account and per-channel black and white lists, and plain string keys
 * with expiries act as rate-limit counters. The write methods (setSpInfo, setBigAccount, setSpCorp
 * and the list setters) fill the structures that the readers and the corp-id prefix search later
 * query.
 */
package com.caltetec.sms.redis.service;

import com.caltetec.sms.common.utils.FormatUtils;
import com.caltetec.sms.common.utils.Helper;
import com.caltetec.sms.common.utils.MD5Util;
import com.caltetec.sms.redis.RedisKeyDefine;
import com.caltetec.sms.redis.domain.SpInfo;
import com.caltetec.sms.redis.domain.User;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("reidsUserService")
public class UserService {

    @Autowired
    private RedisTemplate<String, String> redis;

    public String getBigAccountPassword(String userName) {
        String key = String.format(RedisKeyDefine.BIGUSER_KEY, userName);
        return (String) redis.opsForHash().get(key, "password");
    }

    public void setBigAccount(String userName, Map<String, String> bigAccountData) {
        String key = String.format(RedisKeyDefine.BIGUSER_KEY, userName);
        redis.opsForHash().putAll(key, bigAccountData);
    }

    public String getReportUrl(String userName) {
        String key = String.format(RedisKeyDefine.USER_KEY, userName);
        return (String) redis.opsForHash().get(key, "reportUrl");
    }

    /**
     * Reads "receiveMode" from the account hash: "2" or "3" yield true and other numbers false. A
     * missing field makes parseInt(null) throw, as does a non-numeric value, so both cases fall
     * into the catch and report as needed.
     */
    public boolean isNeedReport(String userName) {
        String key = String.format(RedisKeyDefine.USER_KEY, userName);
        String needReport = (String) redis.opsForHash().get(key, "receiveMode");
        try {
            if (Integer.parseInt(needReport) == 2 || Integer.parseInt(needReport) == 3) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public String getReplyUrl(String userName) {
        String key = String.format(RedisKeyDefine.USER_KEY, userName);
        return (String) redis.opsForHash().get(key, "replyUrl");
    }

    /**
     * A missing or non-numeric "corpIdCutNum" returns -1, so callers can tell "unset" apart from a
     * real count of 0.
     */
    public int getCorpIdCutNum(String userName) {
        String key = String.format(RedisKeyDefine.USER_KEY, userName);
        String cutNum = (String) redis.opsForHash().get(key, "corpIdCutNum");
        try {
            return Integer.parseInt(cutNum);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A stored "-1" is mapped to null, so an explicit "-1" and a missing field look the same to
     * callers.
     */
    public String getJoinNumber(String userName) {
        String key = String.format(RedisKeyDefine.USER_KEY, userName);
        String joinNumber = (String) redis.opsForHash().get(key, "joinNumber");
        if ("-1".equals(joinNumber)) {
            return null;
        }
        return joinNumber;
    }

    /**
     * Hashes the supplied password's UTF-8 bytes with MD5Util and compares the result to the
     * stored "passwordMD5" ignoring case, so a stored hex digest in either case matches. A missing
     * stored hash or a null password returns false before any hashing.
     */
    public boolean isBigAccount(String userName, String password) {
        String key = String.format(RedisKeyDefine.BIGUSER_KEY, userName);
        String pass = (String) redis.opsForHash().get(key, "passwordMD5");
        if (pass == null || password == null) {
            return false;
        }
        String md5Password = null;
        try {
            md5Password = MD5Util.md5(password.getBytes("utf-8")).toUpperCase();
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        if (!pass.equalsIgnoreCase(md5Password)) {
            return false;
        }
        return true;
    }

    public int getSpGroupId(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String groupId =  (String) redis.opsForHash().get(spKey, "groupId");
        return Helper.getIntValue(groupId, 0);
    }

    /**
     * Two-step lookup: the big-account hash maps a signature field to an SP account name, and that
     * account's own hash is then read in full and converted. The literal string "null" stored as
     * the mapping is treated the same as an absent field.
     */
    public SpInfo findBySignature(String userName, String signature) {
        String key = String.format(RedisKeyDefine.BIGUSER_KEY, userName);
        String spAccount = (String) redis.opsForHash().get(key, signature);

        if (spAccount == null || "null".equals(spAccount)) {
            return null;
        }

        String spKey = String.format(RedisKeyDefine.USER_KEY, spAccount);
        BoundHashOperations<String, String, String> boundHashOperations = redis.boundHashOps(spKey);
        Map<String, String> data = boundHashOperations.entries();
        if (data == null || data.size() == 0) {
            return null;
        }
        return getSpInfo(data);
    }

    /**
     * "userId" goes through Integer.parseInt directly, so a missing or non-numeric value throws
     * NumberFormatException to the caller instead of falling back to a default.
     */
    public User getUser(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        User user = new User();
        user.setId(Integer.parseInt(map.get("userId")));
        user.setCompanyName(map.get("company"));
        user.setPasswordMD5(map.get("passwordMD5"));
        user.setPassword(map.get("password"));
        return user;
    }

    /**
     * entries() reads the whole account hash in one call, and an absent key gives an empty map,
     * which returns null here.
     */
    public SpInfo getSpInfo(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        BoundHashOperations<String, String, String> boundHashOperations = redis.boundHashOps(spKey);
        Map<String, String> data = boundHashOperations.entries();
        if (data == null || data.size() == 0) {
            return null;
        }
        return getSpInfo(data);
    }

    /**
     * putAll merges into the existing hash; fields not in spInfoMap keep their old values.
     */
    public void setSpInfo(String account, Map<String, String> spInfoMap) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        redis.opsForHash().putAll(spKey, spInfoMap);
    }

    /**
     * Unlike getSpInfo(String), this reads the big-account hash, so the User comes from
     * BIGUSER_KEY data.
     */
    public User getUser(String userAccount) {
        String key = String.format(RedisKeyDefine.BIGUSER_KEY, userAccount);
        BoundHashOperations<String, String, String> boundHashOperations = redis.boundHashOps(key);
        Map<String, String> data = boundHashOperations.entries();
        if (data == null || data.size() == 0) {
            return null;
        }
        return getUser(data);
    }

    public int getBillType(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String deductionType =  (String) redis.opsForHash().get(spKey, "deductionType");
        return Helper.getIntValue(deductionType, 0);
    }

    /**
     * The four audit flags below share one rule: the check is on only when the parsed field equals
     * 1, with 1 handed to Helper.getIntValue alongside the raw value.
     */
    public boolean isAuditWord(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String isAuditWord =  (String) redis.opsForHash().get(spKey, "isAuditWord");
        return Helper.getIntValue(isAuditWord, 1) == 1;
    }

    public boolean isAuditBalckList(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String isUseBlackList =  (String) redis.opsForHash().get(spKey, "isUseBlackList");
        return Helper.getIntValue(isUseBlackList, 1) == 1;
    }

    public boolean isAuditSensitiveWord(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String isaudit =  (String) redis.opsForHash().get(spKey, "is_men_sensitive");
        return Helper.getIntValue(isaudit, 1) == 1;
    }

    public boolean isAuditBomb(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String isValidaBome =  (String) redis.opsForHash().get(spKey, "isValidaBome");
        return Helper.getIntValue(isValidaBome, 1) == 1;
    }



    /**
     * Copies account hash fields into an SpInfo, each numeric one going through Helper.getIntValue
     * with its own second argument (for example 10000 for "phoneCount" and 10 for "masssend").
     * chargeType is filled from the "returnType" field.
     */
    public SpInfo getSpInfo(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        SpInfo spInfo = new SpInfo();
        spInfo.setAccount(map.get("name"));
        spInfo.setPassword(map.get("password"));
        spInfo.setId(Helper.getIntValue(map.get("id"), 0));
        spInfo.setStatus(Helper.getIntValue(map.get("status"), 0));
        spInfo.setChargeType(Helper.getIntValue(map.get("returnType"), 0));
        spInfo.setCorpId(map.get("corpId"));
        spInfo.setSignature(map.get("signature"));
        spInfo.setIp(map.get("ip"));
        spInfo.setSpName(map.get("spName"));
        spInfo.setPriority(Helper.getIntValue(map.get("priority"), 1));
        spInfo.setIsMulti(Helper.getIntValue(map.get("isMulti"), 0));
        spInfo.setUserAccount(map.get("userAccount"));
        spInfo.setGroupId(Helper.getIntValue(map.get("groupId"), 1));
        spInfo.setPhoneCount(Helper.getIntValue(map.get("phoneCount"), 10000));
        spInfo.setIsAuditWord(Helper.getIntValue(map.get("isAuditWord"), 1));
        spInfo.setMinSendTotal(Helper.getIntValue(map.get("minSendTotal"), 1));
        spInfo.setPasswordMD5(map.get("passwordMD5"));
        spInfo.setReminderBalance(Helper.getIntValue(map.get("reminderBalance"), 0));
        spInfo.setReminderPhone(map.get("reminderPhone"));
        spInfo.setSpServiceType(Helper.getIntValue(map.get("spServiceType"), 1));
        spInfo.setMasssend(Helper.getIntValue(map.get("masssend"), 10));
        spInfo.setIs_men_sensitive(Helper.getIntValue(map.get("is_men_sensitive"), 0));
        return spInfo;
    }


    /**
     * A stored 0 is replaced by 10 as well, so this never returns 0: a field of "0" gives 10 and
     * "25" gives 25.
     */
    public int getMasssend(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String masssendString = (String) redis.opsForHash().get(spKey, "masssend");
        int maxAuditNum = Helper.getIntValue(masssendString, 10);

        if (maxAuditNum == 0) {
            maxAuditNum = 10;
        }

        return maxAuditNum;
    }

    public Set<String> getUserWhiteList(String account) {
        String whiteListkey = String.format(RedisKeyDefine.USER_WHITE_LIST, account);
        Set<String> whiteList = redis.opsForSet().members(whiteListkey);
        return whiteList;
    }

    /**
     * Adds each non-empty entry with its own SADD and never removes members, so older entries
     * already in the set stay after this call.
     */
    public void setUserWhiteList(String account, Set<String> whiteList) {
        String whiteListkey = String.format(RedisKeyDefine.USER_WHITE_LIST, account);
        for (String str : whiteList) {
            if (!StringUtils.isEmpty(str)) {
                redis.opsForSet().add(whiteListkey, str);
            }
        }
    }

    public Set<String> getUserBlackList(String account) {
        Set<String> userBlackList = redis.opsForSet().members(String.format(RedisKeyDefine.USER_BLACKLIST_KEY, account));
        return userBlackList;
    }

    /**
     * Same merge-only behaviour as setUserWhiteList: members already in the blacklist set are
     * kept.
     */
    public void setUserBlackList(String account, Set<String> blackList) {
        String blackListkey = String.format(RedisKeyDefine.USER_BLACKLIST_KEY, account);
        for (String str : blackList) {
            if (!StringUtils.isEmpty(str)) {
                redis.opsForSet().add(blackListkey, str);
            }
        }
    }

    public void addUserBlackList(String account, String phone) {
        redis.opsForSet().add(String.format(RedisKeyDefine.USER_BLACKLIST_KEY, account), phone);
    }

    /**
     * A missing key returns 0, but a present non-numeric value makes parseInt throw to the caller.
     */
    public int getChannelRequestSize(int channelId) {
        String mainSubmitRequestSize = redis.opsForValue().get(String.format(RedisKeyDefine.CHANNEL_SIZE_KEY, channelId));
        if (mainSubmitRequestSize == null) {
            return 0;
        }
        return Integer.parseInt(mainSubmitRequestSize);
    }

    public Set<String> getChannelBlackList(String channelName) {
        String key = String.format(RedisKeyDefine.CHANNEL_BLACKLIST_KEY, channelName);
        return redis.opsForSet().members(key);
    }

    /**
     * A missing or non-numeric "phoneCount" returns Integer.MAX_VALUE, so any per-phone count
     * compared against it stays below the limit.
     */
    public int getUserPhoneCount(String name) {
        String count = (String) redis.opsForHash().get(String.format(RedisKeyDefine.USER_KEY, name), "phoneCount");
        try {
            return Integer.parseInt(count);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Reads the "userName-phone" field that countSendTime increments in the given daily hash.
     * String.valueOf turns a missing field into the text "null", which fails parsing and yields 0.
     */
    public int getDaySendCount(String collection, String userName, String phone) {
        String key = String.format("%s-%s", userName, phone);
        String phoneCountValue = String.valueOf(redis.opsForHash().get(collection, key));
        try {
            return Integer.parseInt(phoneCountValue);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A missing or non-numeric "channelId" falls back to 3000.
     */
    public int getChannelId(String userName) {
        String channelId = (String) redis.opsForHash().get(String.format(RedisKeyDefine.USER_KEY, userName), "channelId");
        try {
            return Integer.parseInt(channelId);
        } catch (Exception e) {
            return 3000;
        }
    }

    /**
     * Reads the short-lived per-phone counter that countVerifyCodeTime maintains; an absent or
     * expired key parses as null and yields 0.
     */
    public int getMinSendCount(String userName, String phone) {
        String count = redis.opsForValue().get(String.format(RedisKeyDefine.USER_PHONECOUNT_USERNAME_MOBILE, userName, phone));
        try {
            return Integer.parseInt(count);
        } catch (Exception e) {
            return 0;
        }
    }

    public long getBalance(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String unSendValue =  (String) redis.opsForHash().get(spKey, "unsend");
        return Helper.getLongValue(unSendValue, 0);
    }

    public int getChargeTotal(String account) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String chargeCount =  (String) redis.opsForHash().get(spKey, "chargeCount");
        return Helper.getIntValue(chargeCount, 0);
    }

    /**
     * Deducts count from the "unsend" balance and returns the new balance, with Long.MAX_VALUE
     * meaning refused. For userType 0 a pre-check refuses when the balance is short (unsend 5,
     * count 10 gives MAX_VALUE with nothing changed). Because the read and the decrement are
     * separate calls, another deduction can land in between, so the atomic decrement result is
     * checked as well: from 10, two concurrent deductions of 6 can reach -2, and the second is
     * added back before returning MAX_VALUE. Other user types always deduct and may go negative.
     */
    public long recharge(String account, int count, int userType) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        String unSendValue =  (String) redis.opsForHash().get(spKey, "unsend");
        long intUnSend = 0L;
        try {
            // An unparsable or missing balance is left at 0, so a userType 0 deduction of any
            // positive count is refused.
            intUnSend = Long.parseLong(unSendValue);
        } catch (Exception e) {

        }
        if (intUnSend < count && userType == 0) {
            return Long.MAX_VALUE;
        }
        long unsend = unsendCount(account, -count);
        if (unsend < 0 && userType == 0) {
            unsendCount(account, count);
            return Long.MAX_VALUE;
        }

        return unsend;
    }

    /**
     * HINCRBY is atomic on the server and creates the field at 0 when absent; a negative number
     * deducts.
     */
    public long unsendCount(String account, long number) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        return redis.opsForHash().increment(spKey, "unsend", number);
    }

    public long addSendCount(String account, long number) {
        String spKey = String.format(RedisKeyDefine.USER_KEY, account);
        return redis.opsForHash().increment(spKey, "sendcount", number);
    }

    /**
     * Each increment also resets the key's expiry to three minutes, so the counter only disappears
     * after three minutes with no new sends to that phone.
     */
    public void countVerifyCodeTime(String[] phoneList, String account) {
        for (String phone : phoneList) {
            String mKey = String.format(RedisKeyDefine.USER_PHONECOUNT_USERNAME_MOBILE, account, phone);
            redis.opsForValue().increment(mKey, 1);
            redis.expire(mKey, 3, TimeUnit.MINUTES);
        }
    }

    /**
     * Fixed one-minute window allowing three sends: the expiry is set only on the first increment,
     * so calls 1 to 3 return true and the fourth returns false until the key expires. Any Redis
     * error permits the send.
     */
    public boolean canTestSend(String account) {
        String mKey = String.format(RedisKeyDefine.USER_KEY_TEST, account);
        try {
            long count = redis.opsForValue().increment(mKey, 1);
            if (count > 3) {
                return false;
            }
            if (count == 1) {
                redis.expire(mKey, 1, TimeUnit.MINUTES);
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only the call that creates the counter (count 1) returns true and starts a 24-hour expiry,
     * so at most one reminder per account fires per window; errors suppress the reminder.
     */
    public boolean isBalanceRemind(String account) {
        String mKey = String.format(RedisKeyDefine.USER_KEY_BALANCE_REMIND, account);
        try {
            long count = redis.opsForValue().increment(mKey, 1);
            if (count != 1) {
                return false;
            }
            redis.expire(mKey, 24, TimeUnit.HOURS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void countSendTime(String[] phoneList, String account) {
        // The date is taken once before the loop, so every phone in one call lands in the same
        // daily hash even if the call spans midnight.
        Date date = new Date();
        for (String phone : phoneList) {
            String dKey = String.format(RedisKeyDefine.USER_PHONECOUNT_DAY_KEY, FormatUtils.formatDate(date));
            String hashKey = String.format("%s-%s", account, phone);
            redis.opsForHash().increment(dKey, hashKey, 1);
        }
    }

    /**
     * Returns {matched prefix, account} or null when nothing matches. For corpId "12345" it tries
     * "12345", "1234" and so on down to "1"; an empty corpId skips the loop and returns null.
     */
    public String[] getUserAccountByCorpId(String corpId) {
        String[] values = null;
        // longest prefix of the corp id that maps to an account
        for (int i = corpId.length(); i >= 1; i--) {
            String tempCorpId = corpId.substring(0, i);
            String account = (String) redis.opsForHash().get(RedisKeyDefine.CORPID_KEY, tempCorpId);
            if (account != null) {
                values = new String[2];
                values[0] = tempCorpId;
                values[1] = account;
                break;
            }
        }
        return values;
    }

    public boolean isExistKey(String key) {
        return redis.hasKey(key);
    }

    public String getExtend(String account, String signature) {
        String key = String.format(RedisKeyDefine.USER_KEY_EXT, account);
        String extend = (String) redis.opsForHash().get(key, signature);
        return extend;
    }

    public void setExtend(String account, Map<String, String> extendMap) {
        String key = String.format(RedisKeyDefine.USER_KEY_EXT, account);
        redis.opsForHash().putAll(key, extendMap);
    }

    /**
     * Writes the corp-id to account mapping that getUserAccountByCorpId searches by prefix.
     */
    public void setSpCorp(String extend, String spAccount) {
        redis.opsForHash().put(RedisKeyDefine.CORPID_KEY, extend, spAccount);
    }

    /**
     * Same signature lookup in the big-account hash as the first step of findBySignature,
     * returning the raw stored value without the "null" check.
     */
    public String getSpAccount(String mobile, String signature) {
        String key = String.format(RedisKeyDefine.BIGUSER_KEY, mobile);
        String spAccount = (String) redis.opsForHash().get(key, signature);
        return spAccount;
    }

    public String getCmppIgnoreIp() {
        String key = RedisKeyDefine.CMPP_IGNORE_IP;
        return redis.opsForValue().get(key);
    }

    public String getSpIsForward(String spAccount) {
        String key = String.format(RedisKeyDefine.USER_KEY, spAccount);
        return (String) redis.opsForHash().get(key, "isForward");
    }

    public String getSpOldSysAccount(String spAccount) {
        String key = String.format(RedisKeyDefine.USER_KEY, spAccount);
        return (String) redis.opsForHash().get(key, "oldSysAccount");
    }

    public String getSpOldSysPassword(String spAccount) {
        String key = String.format(RedisKeyDefine.USER_KEY, spAccount);
        return (String) redis.opsForHash().get(key, "oldSysPassword");
    }

    public String getInterPrice(String spAccount, String countryCode) {
        String key = String.format(RedisKeyDefine.INTER_SMS_PRICE_BILL, spAccount);
        return (String) redis.opsForHash().get(key, countryCode);
    }

    public void setInterPrice(String account, Map<String, String> priceMap) {
        String spKey = String.format(RedisKeyDefine.INTER_SMS_PRICE_BILL, account);
        redis.opsForHash().putAll(spKey, priceMap);
    }

}
