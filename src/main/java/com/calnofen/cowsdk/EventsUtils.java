/*
 * Lists the events in an event database that lie wholly inside a time range, and builds day and
 * month ranges on top of that in the default time zone. listEvents scans every document and
 * rebuilds each regular one as an EventAccessor. It then filters by the deleted flag and by start
 * and end times in seconds. listMonthEvents also groups the results by day of month.
 */
package com.calnofen.cowsdk;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;

import io.swagger.client.model.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventsUtils {
    /**
     * Returns an empty list for a null database. Query failures and unreadable documents are
     * printed and skipped, so errors give a shorter list rather than an exception.
     */
    public static ArrayList<EventAccessor> listEvents(Client client, Database eventdb, Date from, Date to, boolean includeDeleted) {
        ArrayList<EventAccessor> events = new ArrayList<EventAccessor>();
        if (eventdb == null) return events;

        // Times are compared in whole seconds. For example, a bound of 1,000,999 ms becomes 1000.
        int startedAt = (int)(from.getTime() / 1000);
        int endedAt = (int)(to.getTime() / 1000);
        try {
            QueryEnumerator queryEnumerator = eventdb.createAllDocumentsQuery().run();
            for (Iterator<QueryRow> it = queryEnumerator; it.hasNext();) {
                QueryRow row = it.next();
                // Documents whose ids are not 24 characters long are ignored.
                if (!CouchbaseUtils.isRegularRecord(row.getDocumentId())) continue;
                Document doc = eventdb.getDocument(row.getDocumentId());
                Map<String, Object> map = doc.getProperties();
                if (map != null) {
                    try {
                        EventAccessor event = new EventAccessor(client, map, eventdb);
                        Event e = event.event();
                        if (e.getIsDeleted() && !includeDeleted) continue;
                        // An event must start at or after from and end at or before to. An event
                        // missing either timestamp is excluded, as is one that crosses a bound.
                        if (e.getStartedAt() == null
                            || e.getStartedAt().intValue() < startedAt) continue;
                        if (e.getEndedAt() == null
                            || e.getEndedAt().intValue() > endedAt) continue;
                        events.add(event);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        } catch (CouchbaseLiteException ex) {
            ex.printStackTrace();
        }
        return events;
    }

    /**
     * month is zero-based, as in Calendar. The calendar set to day 15 supplies the real last day,
     * e.g. 30 for a 30-day month, so the range runs from day 1 at 00:00:00 to the last day at
     * 23:59:59.
     */
    public static HashMap<Integer, ArrayList<EventAccessor>> listMonthEvents(Client client, Database eventdb, int year, int month, boolean includeDeleted) {
        HashMap<Integer, ArrayList<EventAccessor>> map = new HashMap<Integer, ArrayList<EventAccessor>>();
        Calendar cal = new GregorianCalendar(year, month, 15);
        Date from = new GregorianCalendar(year, month, cal.getActualMinimum(Calendar.DAY_OF_MONTH),
            cal.getActualMinimum(Calendar.HOUR_OF_DAY),
            cal.getActualMinimum(Calendar.MINUTE),
            cal.getActualMinimum(Calendar.SECOND)).getTime();
        Date to = new GregorianCalendar(year, month, cal.getActualMaximum(Calendar.DAY_OF_MONTH),
            cal.getActualMaximum(Calendar.HOUR_OF_DAY),
            cal.getActualMaximum(Calendar.MINUTE),
            cal.getActualMaximum(Calendar.SECOND)).getTime();
        ArrayList<EventAccessor> events = listEvents(client, eventdb, from, to, includeDeleted);
        for (int i = 0; i < events.size(); i++) {
            EventAccessor event = events.get(i);
            Calendar d = Calendar.getInstance(); //TODO: default tz
            // Events are grouped by the day of month of their start, read in the default time
            // zone. For example, every event starting on the 3rd goes under key 3.
            d.setTimeInMillis(event.event().getStartedAt().intValue() * 1000L);
            int day = d.get(Calendar.DAY_OF_MONTH);
            ArrayList<EventAccessor> list = map.get(day);
            if (list == null) {
                list = new ArrayList<EventAccessor>();
                map.put(day, list);
            }
            list.add(event);
        }

        return map;
    }

    /**
     * Covers the given day from 00:00:00 to 23:59:59 in the default time zone, taking only the
     * year, month and day from the argument.
     */
    public static ArrayList<EventAccessor> listDayEvents(Client client, Database eventdb, Calendar day, boolean includeDeleted) {
        Date from = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
            day.getActualMinimum(Calendar.HOUR_OF_DAY),
            day.getActualMinimum(Calendar.MINUTE),
            day.getActualMinimum(Calendar.SECOND)).getTime();
        Date to = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
            day.getActualMaximum(Calendar.HOUR_OF_DAY),
            day.getActualMaximum(Calendar.MINUTE),
            day.getActualMaximum(Calendar.SECOND)).getTime();
        return listEvents(client, eventdb, from, to, includeDeleted);
    }


}
