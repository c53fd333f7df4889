<#ftl output_format="HTML">
<#macro choice name label value choices>
<p><label>${label} <select name="${name}"><#list choices as c><option<#if c == value> selected</#if>>${c}</option></#list></select></label></p>
</#macro>
<html><head><title>Custom deployments: settings</title></head><body>
<h1>Custom deployments: settings</h1>
<form method="post" action="configureCustomDeployment.action">
<p><label>Variables to show (regex) <input name="mask" value="${action.mask}"></label></p>
<p><label>List separator <input name="lists" value="${action.lists}"></label></p>
<@choice name="enableCache" label="Remember entered values" value=action.enableCache choices=["false", "true"]/>
<@choice name="enableGlobals" label="Show global variables" value=action.enableGlobals choices=["false", "true"]/>
<@choice name="selectedControl" label="Control" value=action.selectedControl choices=action.controlList/>
<@choice name="fallbackControl" label="Fallback control" value=action.fallbackControl choices=action.fallbackControlList/>
<p><label>Default values (JSON)<br><textarea name="defaultValues" rows="8" cols="80">${action.defaultValues}</textarea></label></p>
<p><input type="submit" value="Save"></p>
</form>
</body></html>
