/*
 * Stand-in for the app's book server (test code, not part of the app): the accounts it keeps in
 * memory while it runs.
 */
package bookserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users by account number (ggid), with the device keys and phone they log in by, an auto-login
 * token, their coins and VIP flag (both start unpaid: only a test's own call changes them) and
 * their shelf.
 */
public class UserStore {

    public static class ShelfEntry {
        public int bookId;
        public int status;
        public int lastChapterId;
        public int charIndex;
        public String updateTime;
    }

    public static class User {
        public String ggid;
        public String name;
        public String lastName = "";
        public String phone = "";
        public String password = "";
        public String token;
        public long tokenExpires;
        public boolean vip;
        public int balance;
        public int giftBalance;
        public int score;
        public boolean isNew = true;
        public final List<String> deviceKeys = new ArrayList<String>();
        public final Map<Integer, ShelfEntry> shelf = new LinkedHashMap<Integer, ShelfEntry>();
        /** Chapters bought with coins, as "bookId/chapterId". */
        public final Set<String> bought = new HashSet<String>();

        public boolean hasBought(int bookId, int chapterId) {
            return bought.contains(bookId + "/" + chapterId);
        }
    }

    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    private final Map<String, User> byGgid = new LinkedHashMap<String, User>();
    private final Map<String, User> byDevice = new HashMap<String, User>();
    private final Map<String, User> byPhone = new HashMap<String, User>();
    private final Map<String, User> byToken = new HashMap<String, User>();
    /** Codes handed out by the SMS call, by phone. */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextNumber = 100001;

    public synchronized User get(String ggid) {
        return ggid == null ? null : byGgid.get(ggid);
    }

    public synchronized User byToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        User user = byToken.get(token);
        return user != null && user.tokenExpires > System.currentTimeMillis() ? user : null;
    }

    public synchronized User byDevice(String key) {
        return key == null ? null : byDevice.get(key);
    }

    public synchronized User byPhone(String phone) {
        return phone == null ? null : byPhone.get(phone);
    }

    /** The user for a device key, made on first sight of the key. */
    public synchronized User loginDevice(String key) {
        User user = byDevice.get(key);
        if (user != null) {
            user.isNew = false;
            return user;
        }
        user = create("Reader" + nextNumber);
        user.deviceKeys.add(key);
        byDevice.put(key, user);
        return user;
    }

    /** A new account for the phone, or null when the phone is taken. */
    public synchronized User register(String phone, String password, String name) {
        if (byPhone.containsKey(phone)) {
            return null;
        }
        User user = create(name == null || name.length() == 0 ? "Reader" + nextNumber : name);
        user.phone = phone;
        user.password = password == null ? "" : password;
        byPhone.put(phone, user);
        return user;
    }

    /** The phone's user when the password or the last SMS code matches, else null. */
    public synchronized User loginPhone(String phone, String password, String code) {
        User user = byPhone.get(phone);
        if (user == null) {
            if (code != null && code.equals(smsCodes.get(phone))) {
                smsCodes.remove(phone);
                return register(phone, "", null);
            }
            return null;
        }
        boolean ok = (password != null && password.length() > 0 && password.equals(user.password))
                || (code != null && code.equals(smsCodes.get(phone)));
        if (!ok) {
            return null;
        }
        smsCodes.remove(phone);
        user.isNew = false;
        return user;
    }

    /** Links a device key to an existing user (after a phone login from that device). */
    public synchronized void bindDevice(User user, String key) {
        if (key != null && key.length() > 0 && !user.deviceKeys.contains(key)) {
            user.deviceKeys.add(key);
            byDevice.put(key, user);
        }
    }

    /** Binds the phone to the user; false when another account has it. */
    public synchronized boolean bindPhone(User user, String phone) {
        User owner = byPhone.get(phone);
        if (owner != null && owner != user) {
            return false;
        }
        if (user.phone.length() > 0) {
            byPhone.remove(user.phone);
        }
        user.phone = phone;
        byPhone.put(phone, user);
        return true;
    }

    public synchronized void rename(User user, String name) {
        user.name = name;
    }

    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    public synchronized boolean checkSmsCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    /** Only a test's own call makes a user VIP or gives coins: the store starts everyone unpaid. */
    public synchronized void setVip(String ggid, boolean vip) {
        User user = byGgid.get(ggid);
        if (user != null) {
            user.vip = vip;
        }
    }

    public synchronized void setBalance(String ggid, int coins) {
        User user = byGgid.get(ggid);
        if (user != null) {
            user.balance = coins;
        }
    }

    /**
     * Takes price coins and records count chapters from first as bought, only when the balance
     * covers the price; otherwise changes nothing and answers false.
     */
    public synchronized boolean pay(User user, int price, int bookId, int first, int count) {
        if (price < 0 || user.balance < price) {
            return false;
        }
        user.balance -= price;
        for (int i = 0; i < count; i++) {
            user.bought.add(bookId + "/" + (first + i));
        }
        return true;
    }

    public synchronized List<User> all() {
        return new ArrayList<User>(byGgid.values());
    }

    public synchronized void putShelf(User user, ShelfEntry entry) {
        if (entry.updateTime == null || entry.updateTime.length() == 0) {
            entry.updateTime = now();
        }
        user.shelf.put(entry.bookId, entry);
    }

    public synchronized void removeShelf(User user, int bookId) {
        user.shelf.remove(bookId);
    }

    public synchronized List<ShelfEntry> shelf(User user) {
        return new ArrayList<ShelfEntry>(user.shelf.values());
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private User create(String name) {
        User user = new User();
        user.ggid = Integer.toString(nextNumber++);
        user.name = name;
        user.token = newToken();
        user.tokenExpires = System.currentTimeMillis() + TOKEN_LIFE;
        byGgid.put(user.ggid, user);
        byToken.put(user.token, user);
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
