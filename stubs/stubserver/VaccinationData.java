// Stand-in for the ministry vaccination service's data and logic: users and activation codes,
// children, their vaccinations and deletions, and the reference schedule from schedule.txt.
package stubserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;

class VaccinationData {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter SPACED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // The actual date of a vaccination not given yet, as the app stores it
    private static final LocalDateTime NOT_DONE = LocalDateTime.of(1, 1, 1, 0, 0);
    private static final String[] GROUP_FIELDS = {"VaccinationGroupID", "VaccinationGroupArabicName", "VaccinationGroupEnglishName", "MonthNumber"};
    private static final String[] VACCINATION_FIELDS = {"VaccinationID", "VaccinationGroupID", "VaccinationArabicName", "VaccinationEnglishName"};
    private static final String[] JOINT_FIELDS = {"JoiningID", "VaccinationID", "VaccinationGroupID"};

    static class User {
        int id;
        String mobile;
        long code;
        String pendingMobile;
        long pendingCode;
        boolean pushNotification = true;
        int alertDays = 1;
    }

    static class Child {
        int id;
        int userId;
        String name;
        Integer gender;
        LocalDateTime birthDate;
        LocalDateTime updated;
        LocalDateTime deleted;
        List<Row> rows = new ArrayList<>();
    }

    static class Row {
        int joiningId;
        int months;
        LocalDateTime dueDate;
        LocalDateTime actualDate = NOT_DONE;
        boolean status;
        LocalDateTime updated;
    }

    private final Map<String, List<String[]>> schedule = new HashMap<>();
    // {JoiningID, MonthNumber of its group}
    private final List<int[]> joints = new ArrayList<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Child> children = new LinkedHashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1;
    private int nextChildId = 1;

    VaccinationData() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                VaccinationData.class.getResourceAsStream("/stubserver/schedule.txt"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] row = line.split("\\|");
                    schedule.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read /stubserver/schedule.txt", e);
        }
        Map<String, Integer> months = new HashMap<>();
        for (String[] group : schedule.get("group"))
            months.put(group[1], Integer.parseInt(group[4]));
        for (String[] joint : schedule.get("joint"))
            joints.add(new int[]{Integer.parseInt(joint[1]), months.get(joint[3])});
    }

    synchronized String sentCode(String mobileNumber) {
        return outbox.get(mobileNumber);
    }

    /** Runs one SOAP method: writes its reply into result; bad parameters throw IllegalArgumentException. */
    synchronized void call(String method, Map<String, String> p, Element result) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
        switch (method) {
            case "GetActivationCode": {
                String mobile = text(p, "mobileNumber");
                User user = userByMobile(mobile);
                if (user == null) {
                    user = new User();
                    user.id = nextUserId++;
                    user.mobile = mobile;
                    users.put(user.id, user);
                }
                user.code = send(mobile);
                result.setTextContent(String.valueOf(user.id));
                break;
            }
            case "GetUserInfo": {
                String mobile = text(p, "mobileNumber");
                long code = number(p, "activationcode");
                User found = null;
                for (User user : users.values()) {
                    if (mobile.equals(user.mobile) && code == user.code) {
                        found = user;
                    } else if (mobile.equals(user.pendingMobile) && code == user.pendingCode) {
                        user.mobile = mobile;
                        user.pendingMobile = null;
                        found = user;
                    }
                }
                add(result, "UserID", found == null ? 0 : found.id);
                add(result, "PushNotification", found != null && found.pushNotification);
                add(result, "AlertPriodByDays", found == null ? 0 : found.alertDays);
                break;
            }
            case "UpdateUserMobile": {
                User user = users.get((int) number(p, "UserID"));
                String mobile = text(p, "mobileNumber");
                if (user == null)
                    throw new IllegalArgumentException("Unknown UserID");
                User holder = userByMobile(mobile);
                if (holder != null && holder != user) {
                    result.setTextContent("0");
                } else {
                    user.pendingMobile = mobile;
                    user.pendingCode = send(mobile);
                    result.setTextContent("1");
                }
                break;
            }
            case "UpdateUserAlertParameters": {
                User user = users.get((int) number(p, "UserID"));
                boolean push = bool(p, "PushNotificationEnabled");
                int days = (int) number(p, "AlertPriodByDays");
                if (user != null) {
                    user.pushNotification = push;
                    user.alertDays = days;
                }
                result.setTextContent(String.valueOf(user != null));
                break;
            }
            case "GetServerDate":
                result.setTextContent(DATE.format(now));
                break;
            case "GetVaccinationGroup":
                listSchedule("group", "VaccinationGroup", GROUP_FIELDS, date(p, "LastUpdateDate"), result);
                break;
            case "GetVaccinations":
                listSchedule("vaccination", "Vaccination", VACCINATION_FIELDS, date(p, "LastUpdateDate"), result);
                break;
            case "GetVaccinationGroup_Vaccination":
                listSchedule("joint", "VaccinationGroup_Vaccination", JOINT_FIELDS, date(p, "LastUpdateDate"), result);
                break;
            case "AddnewChildWithGender": {
                User user = users.get((int) number(p, "UserID"));
                Child child = new Child();
                child.name = text(p, "ChildName");
                child.gender = optionalNumber(p, "gender");
                child.birthDate = date(p, "BirthDate");
                if (user == null) {
                    result.setTextContent("0");
                    break;
                }
                child.id = nextChildId++;
                child.userId = user.id;
                child.updated = now;
                addDueRows(child, now);
                children.put(child.id, child);
                result.setTextContent(String.valueOf(child.id));
                break;
            }
            case "UpdateChildInfoWithGender": {
                Child child = liveChild(p);
                String name = text(p, "NewChildName");
                Integer gender = optionalNumber(p, "gender");
                LocalDateTime birthDate = date(p, "NewBirthDate");
                if (child != null) {
                    child.name = name;
                    child.gender = gender;
                    if (!birthDate.equals(child.birthDate)) {
                        child.birthDate = birthDate;
                        int age = ageInMonths(birthDate, now);
                        child.rows.removeIf(row -> row.months < age);
                        addDueRows(child, now);
                        for (Row row : child.rows) {
                            row.dueDate = birthDate.plusMonths(row.months);
                            row.updated = now;
                        }
                    }
                    child.updated = now;
                }
                result.setTextContent(String.valueOf(child != null));
                break;
            }
            case "DeleteChild": {
                Child child = children.get((int) number(p, "ChildID"));
                if (child != null && child.deleted == null) {
                    child.deleted = now;
                    child.updated = now;
                    child.rows.clear();
                }
                result.setTextContent(String.valueOf(child != null));
                break;
            }
            case "GetUserChildInfoWithGender": {
                int userId = (int) number(p, "UserID");
                LocalDateTime since = date(p, "LastUpdateDate");
                for (Child child : children.values()) {
                    if (child.userId == userId && child.deleted == null && child.updated.isAfter(since)) {
                        Element item = add(result, "ChildInfo", null);
                        add(item, "ChildID", child.id);
                        add(item, "ChildName", child.name);
                        add(item, "Gender", child.gender);
                        add(item, "BirthDate", DATE.format(child.birthDate));
                        add(item, "UpdatedDateTime", DATE.format(child.updated));
                    }
                }
                break;
            }
            case "GetChildVaccinationInfoByUserId": {
                int userId = (int) number(p, "UserID");
                LocalDateTime since = date(p, "LastUpdateDate");
                for (Child child : children.values())
                    if (child.userId == userId)
                        listRows(child, since, DATE, DATE, result);
                break;
            }
            case "GetChildVaccinationInfo": {
                Child child = liveChild(p);
                LocalDateTime since = date(p, "LastUpdateDate");
                if (child != null)
                    listRows(child, since, DAY, SPACED, result);
                break;
            }
            case "UpdateVaccinationActualDate": {
                Row row = row(p);
                LocalDateTime actualDate = date(p, "VaccinationActualDate");
                if (row != null) {
                    row.actualDate = actualDate;
                    row.status = true;
                    row.updated = now;
                }
                result.setTextContent(String.valueOf(row != null));
                break;
            }
            case "DeleteVaccinationActualDate": {
                Row row = row(p);
                if (row != null) {
                    row.actualDate = NOT_DONE;
                    row.status = false;
                    row.updated = now;
                }
                result.setTextContent(String.valueOf(row != null));
                break;
            }
            case "GetDeletedChild": {
                int userId = (int) number(p, "UserID");
                LocalDateTime since = date(p, "LastUpdateDate");
                for (Child child : children.values()) {
                    if (child.userId == userId && child.deleted != null && child.deleted.isAfter(since)) {
                        Element item = add(result, "DeletedChild", null);
                        add(item, "ChildID", child.id);
                        add(item, "UpdatedDateTime", DATE.format(child.deleted));
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /**
     * Adds the rows the child lacks for the groups at or after its age in whole months, the app's
     * rule (ChildInfo's age, VaccinationGroup.getByMonthNumber), so a sync brings back no row the
     * app chose not to create.
     */
    private void addDueRows(Child child, LocalDateTime now) {
        int age = ageInMonths(child.birthDate, now);
        for (int[] joint : joints) {
            if (joint[1] < age || child.rows.stream().anyMatch(row -> row.joiningId == joint[0]))
                continue;
            Row row = new Row();
            row.joiningId = joint[0];
            row.months = joint[1];
            row.dueDate = child.birthDate.plusMonths(row.months);
            row.updated = now;
            child.rows.add(row);
        }
    }

    /** Whole months of 2.629728E9 ms from birthDate to now, floored as the app counts them. */
    private static int ageInMonths(LocalDateTime birthDate, LocalDateTime now) {
        ZoneId zone = ZoneId.systemDefault();
        long millis = now.atZone(zone).toInstant().toEpochMilli() - birthDate.atZone(zone).toInstant().toEpochMilli();
        return (int) Math.floor(millis / 2.629728E09);
    }

    private long send(String mobileNumber) {
        long code = 100000 + random.nextInt(900000);
        outbox.put(mobileNumber, String.valueOf(code));
        System.out.println("SMS to " + mobileNumber + ": " + code);
        return code;
    }

    private User userByMobile(String mobile) {
        for (User user : users.values())
            if (mobile.equals(user.mobile))
                return user;
        return null;
    }

    private Child liveChild(Map<String, String> p) {
        Child child = children.get((int) number(p, "ChildID"));
        return child == null || child.deleted != null ? null : child;
    }

    private Row row(Map<String, String> p) {
        Child child = liveChild(p);
        int joiningId = (int) number(p, "JoiningID");
        if (child != null)
            for (Row row : child.rows)
                if (row.joiningId == joiningId)
                    return row;
        return null;
    }

    private void listSchedule(String kind, String itemName, String[] fields, LocalDateTime since, Element result) {
        for (String[] row : schedule.get(kind)) {
            if (LocalDateTime.parse(row[row.length - 1]).isAfter(since)) {
                Element item = add(result, itemName, null);
                for (int i = 0; i < fields.length; i++)
                    add(item, fields[i], row[i + 1]);
            }
        }
    }

    private void listRows(Child child, LocalDateTime since, DateTimeFormatter dates, DateTimeFormatter stamps, Element result) {
        for (Row row : child.rows) {
            if (row.updated.isAfter(since)) {
                Element item = add(result, "ChildVaccinationInfo", null);
                add(item, "ChildID", child.id);
                add(item, "JoiningID", row.joiningId);
                add(item, "VaccinationActualDate", dates.format(row.actualDate));
                add(item, "VaccinationDueDate", dates.format(row.dueDate));
                add(item, "VaccinationStatus", row.status);
                add(item, "UpdatedDateTime", stamps.format(row.updated));
            }
        }
    }

    /** Appends an element named name to parent, with value as its text unless it is null. */
    static Element add(Element parent, String name, Object value) {
        Element element = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
        if (value != null)
            element.setTextContent(String.valueOf(value));
        parent.appendChild(element);
        return element;
    }

    private static String text(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null)
            throw new IllegalArgumentException("Missing parameter " + name);
        return value;
    }

    private static long number(Map<String, String> p, String name) {
        try {
            return Long.parseLong(text(p, name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Parameter " + name + " is not a number");
        }
    }

    private static Integer optionalNumber(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null || value.trim().isEmpty() ? null : (int) number(p, name);
    }

    private static boolean bool(Map<String, String> p, String name) {
        String value = text(p, name).trim();
        if (!value.equals("true") && !value.equals("false"))
            throw new IllegalArgumentException("Parameter " + name + " is not true or false");
        return value.equals("true");
    }

    private static LocalDateTime date(Map<String, String> p, String name) {
        try {
            return LocalDateTime.parse(text(p, name).trim());
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Parameter " + name + " is not a date yyyy-MM-ddTHH:mm:ss");
        }
    }
}
