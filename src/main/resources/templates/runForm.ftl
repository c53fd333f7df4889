<#ftl output_format="HTML">
<#macro control v type values separator>
<#if type == "Text">
<p><label>${v.key} <input type="text" name="variable_${v.key}" value="${v.value!}"></label></p>
<#elseif type == "Dropdown">
<p><label>${v.key} <select name="variable_${v.key}"><#list values as p><option<#if p == v.value!> selected</#if>>${p}</option></#list></select></label></p>
<#elseif type == "CheckBox">
<p>${v.key} <input type="hidden" name="variable_${v.key}" data-join="${separator}"><#list values as p>
<label><input type="checkbox" data-for="variable_${v.key}" value="${p}">${p}</label></#list></p>
</#if>
</#macro>
<html><head><title>Custom deployment</title></head><body>
<h1>Deploy ${action.buildKey} with custom variables</h1>
<form method="post" action="${req.contextPath}/plugins/servlet/customdeploy" onsubmit="join(this)">
<input type="hidden" name="environmentId" value="${req.getParameter('environmentId')!}">
<input type="hidden" name="versionId" value="${req.getParameter('versionId')!}">
<#assign selected = action.selectedControl?has_content?then(action.selectedControl, "Text")>
<#list action.variables as v>
<#assign possible = action.getPossibleValues(v.key)>
<#if selected == "Custom">
<#assign t = action.getTemplate(v.key), type = t.type!"", values = t.values, separator = t.separator!"">
<#else>
<#assign type = selected, values = possible, separator = action.lists>
</#if>
<#if type != "Text" && !values?has_content>
<#assign type = action.fallbackControl, values = possible, separator = action.lists>
</#if>
<@control v type values separator/>
</#list>
<p><input type="submit" value="Deploy"></p>
</form>
<script>
function join(form) {
    form.querySelectorAll('[data-join]').forEach(function (field) {
        var checked = form.querySelectorAll('[data-for="' + field.name + '"]:checked');
        field.value = Array.from(checked, function (box) { return box.value; }).join(field.dataset.join);
    });
}
</script>
</body></html>
