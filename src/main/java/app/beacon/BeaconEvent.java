/*
 * Writes one event as a single JSON object: type, error code, id and session counter first, then
 * optional start and end timespans and background flag, then subclass fields through
 * writeCustomFields, then app, device and typed user data from AppInfo. Constructors record the
 * creation time through the superclass and default to a null end span and a random UUID id.
 * writeTo and serialize both go through writeEvent, while toString shows only the subclass fields.
 */
package app.beacon;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import app.event.TimeSpan;
import app.info.AppInfo;
import android.util.JsonWriter;
import app.log.Logger;

public abstract class BeaconEvent extends TimestampedWriter {
  public final TimeSpan startState;
  public final TimeSpan endState;

  public String eventType;
  public AppInfo appInfo;
  public String eventId;
  /**
   * Primitive fields default to 0 and are always written, so an event that never sets them still
   * carries "ec" and "sessionCounter" as 0.
   */
  public long errorCode;
  public long sessionCounter;
  /**
   * A Boolean rather than a boolean, so that null means unknown and leaves "bkgd" out of the JSON
   * entirely.
   */
  public Boolean background;

  public BeaconEvent(String eventType, TimeSpan startState) {
    this(eventType, startState, null);
  }

  public BeaconEvent(String eventType, TimeSpan startState, TimeSpan endState) {
    this(eventType, startState, endState, UUID.randomUUID().toString());
  }

  public BeaconEvent(String eventType, TimeSpan startState, TimeSpan endState, String eventId) {
    // The timestamp is taken when the event is built, not when it is later written, so a queued
    // event keeps its original time.
    super(System.currentTimeMillis());
    this.eventType = eventType;
    this.startState = startState;
    this.endState = endState;
    this.eventId = eventId;
  }

  @Override public final void writeTo(Writer out) throws IOException {
    JsonWriter writer = new JsonWriter(out);
    writeEvent(writer);
  }

  /**
   * writeCustomFields runs inside the open object, so subclasses must write only name/value pairs
   * and must not begin or end an object of their own.
   */
  public final void writeEvent(JsonWriter w) throws IOException {
    w.beginObject();

    w.name("type");
    w.value(eventType);

    w.name("ec");
    w.value(errorCode);

    w.name("eid");
    w.value(eventId);

    w.name("sessionCounter");
    w.value(sessionCounter);

    // Persist timespans
    if (startState != null) {
      w.name("st");
      w.value(startState.value);

      w.name("sut");
      w.value(startState.unit);
    }

    if (endState != null) {
      w.name("et");
      w.value(endState.value);

      w.name("eut");
      w.value(endState.unit);
    }

    if (background != null) {
      w.name("bkgd");
      w.value(background);
    }

    // Custom data
    writeCustomFields(w);

    // AppInfo fields
    if (appInfo != null) {
      // -1 marks an unknown version id. For example, appVersionId -1 writes no "avi" key, while 42
      // writes "avi":42.
      if (appInfo.appVersionId != -1) {
        w.name("avi");
        w.value(appInfo.appVersionId);
      }

      w.name("av");
      w.value(appInfo.appVersion);

      w.name("agv");
      w.value(appInfo.agentVersion);

      w.name("ab");
      w.value(appInfo.appBuild);

      w.name("dm");
      w.value(appInfo.deviceModel);

      w.name("dmo");
      w.value(appInfo.deviceManufacturer);

      w.name("ds");
      w.value(appInfo.deviceSecured);

      w.name("tm");
      w.value(appInfo.telephonyMode);

      w.name("cf");
      w.value(appInfo.carrier);

      w.name("cc");
      w.value(appInfo.connectedCellular);

      w.name("osv");
      w.value(appInfo.osVersion);

      w.name("ca");
      w.value(appInfo.cpuArchitecture);

      w.name("ct");
      w.value(appInfo.connectionType);

      if (appInfo.bundleId != null) {
        w.name("bid");
        w.value(appInfo.bundleId);
      }

      // The host app pair is written only together: if either token or version is null, neither
      // key appears.
      if (appInfo.hostAppToken != null && appInfo.hostAppVersion != null) {
        w.name("hat");
        w.value(appInfo.hostAppToken);

        w.name("hav");
        w.value(appInfo.hostAppVersion);
      }

      // Userdata
      if (appInfo.userData != null) {
        // Each class key becomes its own nested object, and empty maps are skipped so no empty
        // object is emitted.
        for (Map.Entry<Class, Map<String, Object>> clazzEntry : appInfo.userData.entrySet()) {
          Class clazz = clazzEntry.getKey();
          String dataKey = null;

          Map<String, Object> userdata = clazzEntry.getValue();
          if (userdata.isEmpty()) {
            continue;
          }

          // Write into the appropriate key
          if (clazz.equals(String.class)) {
            dataKey = "userdata";
          } else if (clazz.equals(Long.class)) {
            dataKey = "userdataLong";
          } else if (clazz.equals(Boolean.class)) {
            dataKey = "userdataBoolean";
          } else if (clazz.equals(Double.class)) {
            dataKey = "userdataDouble";
          } else if (clazz.equals(Date.class)) {
            dataKey = "userdataDateTimestampMs";
          } else {
            // dataKey stays null here, so the whole map for an unsupported class is skipped below.
            Logger.debug("Cannot write userdata type " + clazz.getSimpleName());
          }

          // Write the name/value pairs
          if (dataKey != null) {
            w.name(dataKey);
            w.beginObject();

            // Values are checked by their own runtime type, not by the map's class key. A Date
            // value falls to the last branch and is only logged, so a "userdataDateTimestampMs"
            // object holds only its String, Long, Boolean or Double entries.
            for (Map.Entry<String, Object> o : userdata.entrySet()) {
              Object value = o.getValue();
              Object key = o.getKey();

              if (value instanceof String) {
                Logger.debug("Writing userdata, name: \"" + key + "\" value: " + "\"" + value + "\"");
                w.name(o.getKey());
                w.value((String) value);
              } else if (value instanceof Long) {
                w.name(o.getKey());
                w.value((Long) value);
              } else if (value instanceof Boolean) {
                w.name(o.getKey());
                w.value((Boolean) value);
              } else if (value instanceof Double) {
                w.name(o.getKey());
                w.value((Double) value);
              } else {
                Logger.debug("Cannot write userdata value " + value);
              }
            }

            w.endObject();
          }
        }
      }
    }

    w.endObject();
  }

  public abstract void writeCustomFields(JsonWriter w) throws IOException;

  /**
   * Returns the complete JSON from writeEvent as a string, through writeTo on an in-memory writer.
   */
  @Override public final String serialize() throws IOException {
    StringWriter out = new StringWriter();
    writeTo(out);
    return out.toString();
  }

  /**
   * Produces text such as BeaconEvent(type){...}, where the braces hold only the subclass fields
   * and leave out the header and AppInfo keys. An IOException is replaced with a placeholder
   * rather than thrown.
   */
  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("BeaconEvent(");
    builder.append(eventType);
    builder.append(')');
    try {
      StringWriter out = new StringWriter();
      JsonWriter writer = new JsonWriter(out);
      writer.beginObject();
      writeCustomFields(writer);
      writer.endObject();
      builder.append(out.toString());
    } catch (IOException e) {
      builder.append("{ Error serializing }");
    }
    return builder.toString();
  }
}
