/*
 * Stand-in for the app's book server (test code, not part of the app): the account requests of
 * the account tab, the settings and the reading statistics, answered from what the server keeps
 * about each user.
 */
package bookserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reading time (a=experienceup / a=experiencedown), kept per user as the app reports it.
 */
public class AccountReplies {

    /** Minutes read, as one a=experienceup reported them. */
    static class Reading {
        final long time;
        final int bookId;
        final int minutes;

        Reading(long time, int bookId, int minutes) {
            this.time = time;
            this.bookId = bookId;
            this.minutes = minutes;
        }
    }

    private final Replies replies;
    private final Map<String, List<Reading>> readings = new HashMap<String, List<Reading>>();

    public AccountReplies(Replies replies) {
        this.replies = replies;
    }

    /**
     * c=Api&m=home&a=experienceup (ReadingUploadTask): read_duration (minutes), bookid. Kept for
     * the request's user; the reply (read with org.json) carries weekReadTime, the minutes of the
     * last seven days.
     */
    public synchronized byte[] experienceUp(Request r) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return Replies.status(1, "not logged in");
        }
        int minutes = r.getInt(0, "read_duration");
        if (minutes > 0) {
            list(user).add(new Reading(System.currentTimeMillis(), r.getInt(0, "bookid"), minutes));
        }
        int week = 0;
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        for (Reading reading : list(user)) {
            if (reading.time >= since) {
                week += reading.minutes;
            }
        }
        Map<String, Object> o = Replies.ok();
        o.put("weekReadTime", week);
        return Replies.json(o);
    }

    /**
     * c=Api&m=home&a=experiencedown: NewExperienceBean JSON (fastjson) of the request's user:
     * today_read_time and total_read_time in minutes, total_read_rook the books read,
     * favorite_read_time the hour read most, update_time (yyyyMMddHHmmss) of the last report,
     * hour_datas the minutes read in each hour of the day ("0" to "23").
     */
    public synchronized byte[] experienceDown(Request r) {
        UserStore.User user = replies.identify(r);
        if (user == null) {
            return Replies.status(1, "not logged in");
        }
        Calendar today = Calendar.getInstance();
        int[] hours = new int[24];
        int todayMinutes = 0;
        int total = 0;
        long last = 0;
        Set<Integer> books = new HashSet<Integer>();
        for (Reading reading : list(user)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(reading.time);
            hours[c.get(Calendar.HOUR_OF_DAY)] += reading.minutes;
            if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                todayMinutes += reading.minutes;
            }
            total += reading.minutes;
            books.add(reading.bookId);
            last = Math.max(last, reading.time);
        }
        int favourite = -1;
        Map<String, Object> hourData = Json.object();
        for (int h = 0; h < 24; h++) {
            hourData.put(Integer.toString(h), hours[h]);
            if (hours[h] > 0 && (favourite < 0 || hours[h] > hours[favourite])) {
                favourite = h;
            }
        }
        Map<String, Object> o = Replies.ok();
        o.put("today_read_time", todayMinutes);
        o.put("total_read_time", total);
        o.put("total_read_rook", books.size());
        o.put("favorite_read_time", favourite < 0 ? "" : String.format("Most read from %02d:00 to %02d:00",
                favourite, (favourite + 1) % 24));
        o.put("update_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(last > 0 ? last
                : System.currentTimeMillis())));
        o.put("hour_datas", hourData);
        return Replies.json(o);
    }

    private List<Reading> list(UserStore.User user) {
        List<Reading> list = readings.get(user.ggid);
        if (list == null) {
            list = new ArrayList<Reading>();
            readings.put(user.ggid, list);
        }
        return list;
    }
}
