/*
 * Builds an in-memory platform state from one JSON file, runs its steps in order and prints a text
 * report for each. `main` parses the file, `load` empties `Store`, `OperationHost`, `Services` and
 * `TxStore` before filling them, and then each step goes through `run`. `run` sends the step to an
 * operation, a function or a form operation, turns a `RuntimeException` into an "exception:" line,
 * and then lists what the step left behind: new service calls, events, EC sessions and record pk
 * changes. `json` and `plain` turn records into readable JSON for all of this output.
 */
package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import standin.BillView;
import standin.FormOperations;
import standin.FormView;
import standin.JsonLoader;
import standin.ListView;
import standin.OperationHost;
import standin.ReportView;
import standin.Services;
import standin.Store;
import standin.TxStore;

/**
 * An example host: plays the platform's part for the plug-ins on one JSON input, through the host
 * stand-in in stubs/. The input holds "context" {org, user}, "forms" (see standin.JsonLoader),
 * "records" {entity: [record...]} and "steps", each one of:
 * {"operation": opKey, "form", "pks": [...], "options": {name: value}},
 * {"function": class, "args": [...]} and
 * {"formOperation": class, "form", "selected": [pks...]} (a list view) or "bill": pk (a bill view).
 * After each step it prints what came out.
 */
public final class ExampleHost {

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        // `args[0]` is the input path, read as UTF-8. `Feature.OrderedField` keeps keys in file
        // order, so options, records and steps are applied and printed in the order they are
        // written.
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), Feature.OrderedField);
        load(input);
        // Each step's report is printed as soon as that step finishes, so a later step sees the
        // records left by the earlier ones.
        for (Object step : input.getJSONArray("steps")) {
            System.out.println(run((JSONObject) step));
        }
    }

    /** Starts from an empty host, then registers the forms, stores the records and sets the context. */
    public static void load(JSONObject input) {
        // All four registries are emptied first, so calling `load` a second time does not mix in
        // forms, records, calls or sessions from an earlier input.
        Store.clear();
        OperationHost.clear();
        Services.clear();
        TxStore.clear();
        // A missing "forms" key is read as an empty array, so no form is registered.
        for (Object form : input.getJSONArray("forms") == null ? new JSONArray() : input.getJSONArray("forms")) {
            JsonLoader.registerForm((JSONObject) form);
        }
        if (input.getJSONObject("records") != null) {
            JsonLoader.loadRecords(input.getJSONObject("records"));
        }
        JSONObject context = input.getJSONObject("context");
        // Context is optional. fastjson's `getLongValue` gives 0 for a missing "org" or "user".
        if (context != null) {
            RequestContext.get().setOrgId(context.getLongValue("org"));
            RequestContext.get().setCurrUserId(context.getLongValue("user"));
        }
    }

    /** Runs one step and answers the text it prints. */
    public static String run(JSONObject step) {
        // These sizes mark where this step's entries start in the shared lists, so only what the
        // step adds gets reported below.
        int calls = Services.CALLS.size();
        int events = Services.EVENTS.size();
        int sessions = TxStore.getSessions().size();
        // This pk snapshot per entity is compared after the step to find records that were added
        // or removed.
        Map<String, Set<String>> before = Store.pks();
        StringBuilder out = new StringBuilder();
        try {
            // The "operation" key is checked before "function". A step with neither key is run as
            // a form operation.
            if (step.containsKey("operation")) {
                runOperation(step, out);
            } else if (step.containsKey("function")) {
                BOSUDFunction function = (BOSUDFunction) newInstance(step.getString("function"));
                // The JSON args become plain Java values through `values` before the function is
                // called with them as an argument array.
                Object value = function.getInstance(new ExpressionContext()).call(values(step.getJSONArray("args")).toArray());
                out.append("== function ").append(function.getName()).append(step.getJSONArray("args"))
                        .append("\nvalue: ").append(value).append('\n');
            } else {
                runFormOperation(step, out);
            }
        } catch (RuntimeException e) {
            // A `KDException` shows its error code in brackets ahead of the message; other runtime
            // exceptions show only class and message. The reports below still run, so side effects
            // from before the failure are printed too.
            String code = e instanceof KDException ? "[" + ((KDException) e).getErrorCode().getCode() + "] " : "";
            out.append("exception: ").append(e.getClass().getSimpleName()).append(": ").append(code).append(e.getMessage()).append('\n');
        }
        // `call[0]` is printed as the call's name and `call[1]` is rendered through `json`.
        Services.CALLS.subList(calls, Services.CALLS.size()).forEach(call -> out.append("service call: ").append(call[0]).append(' ').append(json(call[1])).append('\n'));
        Services.EVENTS.subList(events, Services.EVENTS.size()).forEach(event -> out.append("event: ").append(event).append('\n'));
        TxStore.getSessions().subList(sessions, TxStore.getSessions().size()).forEach(session -> out.append("EC session: ").append(session).append('\n'));
        // Example: before {1,2} and now {2,3} gives "added [3], removed [1]".
        Store.pks().forEach((entity, pks) -> {
            List<String> added = new ArrayList<>(pks);
            added.removeAll(before.getOrDefault(entity, Set.of()));
            List<String> removed = new ArrayList<>(before.getOrDefault(entity, Set.of()));
            removed.removeAll(pks);
            // The step's own form is skipped because `runOperation` already prints its bills. A
            // function step has no "form", so `getString` gives null and every changed entity is
            // printed.
            if (!entity.equals(step.getString("form")) && !(added.isEmpty() && removed.isEmpty())) {
                out.append("records of ").append(entity).append(": added ").append(added).append(", removed ").append(removed).append('\n');
            }
        });
        return out.toString();
    }

    private static void runOperation(JSONObject step, StringBuilder out) {
        OperateOption option = OperateOption.create();
        JSONObject options = step.getJSONObject("options");
        if (options != null) {
            // Every option value becomes text through `String.valueOf`, so JSON 1 is set as "1"
            // and JSON true as "true".
            options.forEach((name, value) -> option.setVariableValue(name, String.valueOf(value)));
        }
        List<Object> pks = values(step.getJSONArray("pks"));
        String form = step.getString("form");
        out.append("== operation ").append(step.getString("operation")).append(" on ").append(form).append(' ').append(pks).append('\n');
        // Errors raised inside the operation come back in the result. Only a thrown runtime
        // exception reaches the catch in `run`.
        OperationResult result = OperationHost.execute(form, step.getString("operation"), pks, option);
        out.append("result: success=").append(result.isSuccess()).append(", successPkIds=").append(result.getSuccessPkIds())
                .append(", message=").append(result.getMessage()).append('\n');
        result.getAllErrorInfo().forEach(error -> out.append("  ").append(error).append('\n'));
        // The state of every requested pk is printed after the operation, failed ones included.
        // "(none)" means `Store` holds no record for that pk.
        for (Object pk : pks) {
            DynamicObject bill = Store.get(form, pk);
            out.append("bill ").append(pk).append(": ").append(bill == null ? "(none)" : json(bill)).append('\n');
        }
    }

    private static void runFormOperation(JSONObject step, StringBuilder out) {
        String form = step.getString("form");
        // A "bill" key opens a bill view on that pk. Otherwise a list view opens on the "selected"
        // pks, or on none when that key is missing.
        FormView view = step.containsKey("bill") ? new BillView(form, JsonLoader.plain(step.get("bill")))
                : new ListView(form, values(step.getJSONArray("selected")));
        out.append("== form operation ").append(step.getString("formOperation")).append(" on ").append(form).append('\n');
        // The tips and reports printed next are the ones the form operation left on the view.
        FormOperations.run(step.getString("formOperation"), form, view);
        view.getTips().forEach(tip -> out.append("tip: ").append(tip).append('\n'));
        for (ReportView report : view.getOpenedReports()) {
            out.append("report ").append(report.getEntityId()).append(" opened, hidden ").append(report.getInvisibleFields()).append('\n');
            report.getRows().forEach(row -> out.append("  ").append(json(row)).append('\n'));
        }
    }

    /**
     * A null array gives an empty list. Each element goes through `JsonLoader.plain` so it is not
     * a fastjson type.
     */
    private static List<Object> values(JSONArray array) {
        List<Object> values = new ArrayList<>();
        for (Object value : array == null ? new JSONArray() : array) {
            values.add(JsonLoader.plain(value));
        }
        return values;
    }

    private static Object newInstance(String className) {
        try {
            // A reflective failure is rethrown as `IllegalStateException`, which is a
            // `RuntimeException`, so `run` reports it as an "exception:" line.
            return TypesContainer.getOrRegister(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** JSON of a value: a record with its rows, the basedata it refers to as id and number. */
    public static String json(Object value) {
        // `WriteDateUseDateFormat` prints dates as formatted text, not as millis.
        // `DisableCircularReferenceDetect` writes a repeated object out in full instead of as a
        // "$ref".
        return JSON.toJSONString(plain(value, true), SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * With `whole` true a record shows every field. A record nested inside it is cut down to "id"
     * and "number" (whole false). Example: a bill {id:1, material:M-1001 record} prints as
     * {"id":1,"material":{"id":1001,"number":"M-1001"}}.
     */
    private static Object plain(Object value, boolean whole) {
        if (value instanceof DynamicObject) {
            Map<String, Object> record = new LinkedHashMap<>();
            DynamicObject object = (DynamicObject) value;
            if (!whole) {
                record.put("id", object.getPkValue());
                // "number" is left out when it is null, so a record without one shows only its id.
                if (object.get("number") != null) {
                    record.put("number", object.get("number"));
                }
                return record;
            }
            object.values().forEach((name, field) -> record.put(name, plain(field, false)));
            return record;
        }
        if (value instanceof Object[]) {
            return plain(Arrays.asList((Object[]) value), whole);
        }
        // Items of a collection are rendered whole, so entry rows inside a record print all their
        // fields, while the basedata those rows refer to is still cut down to id and number.
        if (value instanceof Iterable) {
            List<Object> items = new ArrayList<>();
            ((Iterable<?>) value).forEach(item -> items.add(plain(item, true)));
            return items;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v, true)));
            return map;
        }
        // An option is shown as its variables map, and an operation result only as its message.
        if (value instanceof OperateOption) {
            return ((OperateOption) value).getVariables();
        }
        if (value instanceof OperationResult) {
            return ((OperationResult) value).getMessage();
        }
        return value;
    }
}
