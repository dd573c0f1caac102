package kd.bos.ext.mmc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import example.ExampleHost;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import standin.JsonLoader;
import standin.OperationHost;
import standin.Services;
import standin.Store;

/** The tests' host: the example's sample world, loaded the way the example host loads it. */
final class Host {

    static final String FORM = "pom_mftorder";

    private Host() {
    }

    static JSONObject json(String text) {
        return JSON.parseObject(text, Feature.OrderedField);
    }

    /** A fresh host holding the sample's forms, records and context. */
    static void load() throws Exception {
        ExampleHost.load(json(new String(Files.readAllBytes(Paths.get("example/sample.json")), StandardCharsets.UTF_8)));
    }

    /** Stores more records: {entity: [record...]}, replacing those of the same pk. */
    static void records(String json) {
        JsonLoader.loadRecords(json(json));
    }

    static void form(String json) {
        JsonLoader.registerForm(json(json));
    }

    static OperationResult run(String opKey, long... pks) {
        return run(FORM, opKey, OperateOption.create(), pks);
    }

    static OperationResult run(String form, String opKey, OperateOption option, long... pks) {
        List<Object> ids = new ArrayList<>();
        for (long pk : pks) {
            ids.add(pk);
        }
        return OperationHost.execute(form, opKey, ids, option);
    }

    static OperateOption option(String... nameValues) {
        OperateOption option = OperateOption.create();
        for (int i = 0; i < nameValues.length; i += 2) {
            option.setVariableValue(nameValues[i], nameValues[i + 1]);
        }
        return option;
    }

    static DynamicObject bill(long pk) {
        return Store.get(FORM, pk);
    }

    static List<String> errors(OperationResult result) {
        return result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    /** The args of each recorded call of a service ("cloud/app/service.method"). */
    static List<List<?>> calls(String service) {
        return Services.CALLS.stream().filter(call -> call[0].equals(service)).map(call -> (List<?>) call[1]).collect(Collectors.toList());
    }

    /** Runs on a thread of its own, for what the code keeps per thread. */
    static <T> T inNewThread(Callable<T> task) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(task).get();
        } finally {
            thread.shutdown();
        }
    }
}
